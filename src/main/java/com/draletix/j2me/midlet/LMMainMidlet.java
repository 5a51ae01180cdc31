/*
 * Acts as the real MIDlet entry point. The first start creates the menu canvas, shows it and
 * begins loading options, while a start after a pause resumes the game the menu launched. Pause,
 * resume and destroy are passed on to that game with any exception ignored, since the game may not
 * exist yet.
 */
package com.draletix.j2me.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class LMMainMidlet extends MIDlet {
    static MenuCanvas menuCanvas = null;
    /**
     * Copied into MenuCanvas.loadMode before the canvas is built, where the billing menu's
     * getLoadMode may replace it.
     */
    private static final int startMode = 1; // specify onscreen options
    private boolean paused = false;

    public void startApp() {
        MenuCanvas.loadMode = startMode;
        // first start
        if (!paused) {
            // create menucanvas
            menuCanvas = new MenuCanvas(this);
            // set display
            Display.getDisplay(this).setCurrent(menuCanvas);
            // start worker
            menuCanvas.loadGameOptions();
        } else {
            try {
                // try resuming the main midlet
                paused = false;
                menuCanvas.gameMidlet.startApp();
            } catch (Exception ex) {
            }
        }
    }

    public void pauseApp() {
        paused = true;
        try {
            // pause the main midlet
            menuCanvas.gameMidlet.pauseApp();
        } catch (Exception ex) {
        }
    }

    public void destroyApp(boolean unconditional) {
        try {
            // release the game's resources
            menuCanvas.gameMidlet.destroyApp(unconditional);
        } catch (Exception ex) {
        }
        notifyDestroyed();
    }

    public void exit() {
        destroyApp(true);
    }
}
