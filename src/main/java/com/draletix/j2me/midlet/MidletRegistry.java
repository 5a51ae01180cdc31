/*
 * Holds the main MIDlet for shared access; getDisplay ignores its argument and returns that
 * MIDlet's Display.
 */
package com.draletix.j2me.midlet;

import javax.microedition.lcdui.Display;

public class MidletRegistry {

    public static LMMainMidlet midlet = null;

    public static Display getDisplay(AppBase entity) {
        return Display.getDisplay(midlet);
    }

    public static void setMidlet(LMMainMidlet midlet) {
        MidletRegistry.midlet = midlet;
    }
}
