/*
 * Runs the game under the main MIDlet. init must come before startApp, because it sets up AppInfo
 * and fetches the Display that startApp shows the canvas on. The first startApp builds and shows
 * the canvas, and later calls only resume it, while pauseApp hides it. gc and display are static,
 * so all instances share them.
 */
package com.draletix.j2me.midlet;

import javax.microedition.lcdui.Display;

import unnamed.GameCanvas;
import unnamed.SoundManager;

public class GameMidlet extends AppBase {

    public static GameCanvas gc;
    public static Display display;
    private boolean started;

    public void startApp() {
        // reused or resumed
        if (started) {
            gc.showNotify();
        } else {//initial launch
            try {
                gc = new GameCanvas(this);
                display.setCurrent(gc);
                gc.showNotify();
                started = true;
            } catch (Exception e) {
                System.out.println("Error in startApp() :- " + e);
                // If the canvas cannot be built, sound is released and the whole application ends.
                exitGame(true);
            }
        }
    }

    public void pauseApp() {
        gc.hideNotify();
    }

    public void destroyApp(boolean unconditional) {
        SoundManager.release();
    }

    public void exitGame(boolean unconditional) {
        destroyApp(unconditional);
        notifyDestroyed();
    }

    public void init() {
        super.init();
        //display
        AppInfo.init(this);
        display = MidletRegistry.getDisplay(this);
    }
}
