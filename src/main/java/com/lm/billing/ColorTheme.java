/*
 * Holds the 0xRRGGBB colours that ListItem.paint passes to Graphics.setColor for headers, plain
 * and focused rows, and image rows. The fields are mutable statics, so a new value shows on the
 * next paint.
 */
package com.lm.billing;

public class ColorTheme {
    public static int headerText            = 0xFFFFFF;
    public static int headerBackground      = 0xCCCCCC;
    public static int normalText            = 0x000000;
    public static int focusedText           = 0xFFFFFF;
    public static int normalBackground      = 0xFFFFFF;
    public static int focusedBackground     = 0x000000;
    public static int normalImageText       = 0x000000;
    public static int focusedImageText      = 0xFFFFFF;
    public static int normalImageBackground = 0xFFFFFF;
    public static int focusedImageBackground= 0x000000;

    public ColorTheme() {
    }
}
