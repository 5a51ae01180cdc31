/*
 * Gives a game class the MIDlet lifecycle shape of start, pause and destroy without making it a
 * real MIDlet. Its MIDlet-style calls forward to the main MIDlet held in MidletRegistry, so
 * MidletRegistry.setMidlet must run before any of them.
 */
package com.draletix.j2me.midlet;

import javax.microedition.lcdui.Displayable;

public abstract class AppBase {

    protected Displayable screen;

    public void init() {
    }

    protected abstract void startApp();

    protected abstract void pauseApp();

    protected abstract void destroyApp(boolean unconditional);

    //method aliases
    public final int checkPermission(String permission) {
        return MidletRegistry.midlet.checkPermission(permission);
    }

    public final String getAppProperty(String key) {
        return MidletRegistry.midlet.getAppProperty(key);
    }

    public final void notifyDestroyed() {
        // Ends the whole application, because exit() on the main MIDlet destroys its game and then
        // the MIDlet itself.
        MidletRegistry.midlet.exit();
    }

    //unused
    public final void notifyPaused() {
    }

    public final boolean platformRequest(String URL) throws javax.microedition.io.ConnectionNotFoundException {
        return MidletRegistry.midlet.platformRequest(URL);
    }

    //unused
    public final void resumeRequest() {
    }
}
