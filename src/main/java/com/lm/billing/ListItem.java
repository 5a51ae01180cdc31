/*
 * One drawable row of a hand-painted list: the caller sets the public position, size, type, text
 * and image fields, then calls paint with the focus state. type picks the look: 0 is a title,
 * shown as an image or a header bar; 1 is a text menu row; 2 is an image with its text below. Any
 * other type paints nothing. Colours are read from ColorTheme at paint time. subtitle,
 * description, value, label and hint are not read by this class.
 */
package com.lm.billing;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ListItem {

    public int x = 0;
    public int y = 0;
    public int width = 0;
    public int height = 0;
    public int type = 0;
    public int align = Graphics.HCENTER;
    public String text = "";
    public Image image = null;
    public Font font = null;
    public String subtitle = "";
    public String description = "";
    public int value = 0;
    public String label = "";
    public String hint = "";

    public ListItem() {
    }

    public ListItem(int x, int y, int width, int height, int type) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.type = type;
    }

    public ListItem(int x, int y, int width, int height, int type, String text) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.type = type;
        this.text = text;
    }

    public ListItem(int type, String text) {
        this.type = type;
        this.text = text;
    }

    public ListItem(int type, String text, String subtitle) {
        this.type = type;
        this.text = text;
        this.subtitle = subtitle;
    }

    public ListItem(int type, Image image) {
        this.type = type;
        this.image = image;
    }

    public void paint(Graphics g, boolean focused) {
        switch (type) {
            /* Title */
            case 0:
                // An image title wins over text. The header bar ignores the height field and is
                // one medium bold line plus 2 pixels tall.
                if (image != null) {
                    g.drawImage(image, x + width / 2, y, Graphics.HCENTER | Graphics.TOP);
                } else if (text.length() > 0) {
                    g.setColor(ColorTheme.headerBackground);
                    g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
                    g.fillRect(x, y, width, g.getFont().getHeight() + 2);
                    g.setColor(ColorTheme.headerText);
                    g.drawString(text, x + width / 2, y, Graphics.HCENTER | Graphics.TOP);
                }
                break;

            /* Menu item */
            case 1:
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                if (focused) {
                    g.setColor(ColorTheme.focusedBackground);
                    g.fillRect(x, y, width, height);
                    g.setColor(ColorTheme.focusedText);
                    // The focused row shows its text inside angle brackets, drawn in the focused
                    // colours.
                    g.drawString("< " + text + " >", x + width / 2, y, Graphics.HCENTER | Graphics.TOP);
                } else {
                    g.setColor(ColorTheme.normalBackground);
                    g.fillRect(x, y, width, height);
                    g.setColor(ColorTheme.normalText);
                    g.drawString(text, x + width / 2, y, Graphics.HCENTER | Graphics.TOP);
                }
                break;

            /* Image item */
            case 2:
                g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
                if (focused) {
                    g.setColor(ColorTheme.focusedImageBackground);
                    g.fillRect(x, y, width, height);
                    g.setColor(ColorTheme.focusedImageText);
                    // image must be non-null here. It is drawn 2 pixels below the row top, and its
                    // height places the text 1 pixel below it.
                    g.drawImage(image, x + width / 2, y + 2, Graphics.HCENTER | Graphics.TOP);
                    g.drawString(text, x + width / 2, y + 2 + image.getHeight() + 1, Graphics.HCENTER | Graphics.TOP);
                } else {
                    g.setColor(ColorTheme.normalImageBackground);
                    g.fillRect(x, y, width, height);
                    g.setColor(ColorTheme.normalImageText);
                    g.drawImage(image, x + width / 2, y + 2, Graphics.HCENTER | Graphics.TOP);
                    g.drawString(text, x + width / 2, y + 2 + image.getHeight() + 1, Graphics.HCENTER | Graphics.TOP);
                }
                break;
        }
    }

    /**
     * Sums the small plain font's width of each character, adds 10 pixels of margin, and returns
     * that or defaultWidth, whichever is larger. For example, 40 pixels of text against a default
     * of 60 gives 60, and against a default of 45 gives 50. The Graphics argument is not read.
     */
    public int getPreferredWidth(Graphics g, int defaultWidth) {
        int w = 0;
        int i;
        for (i = 0; i < text.length(); ++i) {
            w += Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).charWidth(text.charAt(i));
        }
        w += 10;
        if (w > defaultWidth) {
            return w;
        } else {
            return defaultWidth;
        }
    }

}
