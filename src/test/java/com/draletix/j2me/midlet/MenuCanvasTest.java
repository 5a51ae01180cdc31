package com.draletix.j2me.midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.lm.billing.ListItem;

import host.Host;
import host.MidletRunner;

/**
 * The offers menu of load mode 1 (MenuCanvas.defaultOptionsData), driven as a user drives it.
 * The tests share one running MIDlet and each leaves it at the unlicensed main menu.
 */
@RunWith(MidletRunner.class)
public class MenuCanvasTest {

    static final int UP = -1;
    static final int DOWN = -2;
    static final int FIRE = -5;

    /** paints the menu (laying out its list as the device does) and returns the texts drawn */
    static String screen() {
        final MenuCanvas m = LMMainMidlet.menuCanvas;
        final StringBuffer text = new StringBuffer();
        m.paint(new Graphics() {
            private Font font = Font.getDefaultFont();

            public int getClipWidth() {
                return m.getWidth();
            }

            public int getClipHeight() {
                return m.getHeight();
            }

            public Font getFont() {
                return font;
            }

            public void setFont(Font f) {
                font = f;
            }

            public void drawString(String s, int x, int y, int anchor) {
                text.append(s).append('|');
            }

            // nothing else is recorded
            public void drawImage(Image img, int x, int y, int anchor) { }
            public void setColor(int rgb) { }
            public void setColor(int r, int g, int b) { }
            public void fillRect(int x, int y, int w, int h) { }
            public void drawRect(int x, int y, int w, int h) { }
            public void setClip(int x, int y, int w, int h) { }
        });
        return text.toString();
    }

    /** waits until the screen shows the text */
    static void waitScreen(final String what) throws Exception {
        Host.waitFor("screen showing " + what, 10000, new Host.Condition() {
            public boolean holds() {
                return screen().indexOf(what) >= 0;
            }
        });
    }

    /** the menu's items as text/subtitle pairs */
    static String items() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < LMMainMidlet.menuCanvas.listItems.size(); i++) {
            ListItem item = (ListItem) LMMainMidlet.menuCanvas.listItems.elementAt(i);
            sb.append(item.text).append('/').append(item.subtitle).append(';');
        }
        return sb.toString();
    }

    /** the y of the list item on screen, as the pointer finds it */
    static int yOf(int index) {
        for (int y = 0; y < LMMainMidlet.menuCanvas.getHeight(); y++) {
            if (LMMainMidlet.menuCanvas.itemAt(10, y) == index) {
                return y;
            }
        }
        throw new AssertionError("item " + index + " not on screen");
    }

    static void command(javax.microedition.lcdui.Command c) {
        LMMainMidlet.menuCanvas.commandListener.commandAction(c, LMMainMidlet.menuCanvas);
    }

    /** the SMS sent last, once sent: {number, text} */
    static String[] smsSent(final int count) throws Exception {
        Host.waitFor("SMS " + count, 10000, new Host.Condition() {
            public boolean holds() {
                return org.microemu.cldc.sms.Connection.SENT.size() == count;
            }
        });
        return (String[]) org.microemu.cldc.sms.Connection.SENT.lastElement();
    }

    /** the index of the item with the action */
    static int indexOf(String action) {
        for (int i = 0; i < LMMainMidlet.menuCanvas.listItems.size(); i++) {
            if (((ListItem) LMMainMidlet.menuCanvas.listItems.elementAt(i)).subtitle.equals(action)) {
                return i;
            }
        }
        throw new AssertionError("no item " + action + " in " + items());
    }

    /** waits for the menu, then moves the focus to the item with the action by keys */
    static void focus(String action) throws Exception {
        MenuCanvas m = LMMainMidlet.menuCanvas;
        waitScreen("Exit");
        int target = indexOf(action);
        for (int i = 0; i < 20 && m.focusIndex != target; i++) {
            m.keyPressed(m.focusIndex < target ? DOWN : UP);
            screen();
        }
        assertEquals(target, m.focusIndex);
    }

    @Test
    public void menuFromDefaultOptions() throws Exception {
        MenuCanvas m = LMMainMidlet.menuCanvas;
        focus("BOD");
        assertEquals("Cricket|< Free Trial for 3 days >|Play Game for Rs.3|Exit|", screen());
        assertEquals("Cricket/;Free Trial for 3 days/BOD;Play Game for Rs.3/BSM;Exit/EXI;", items());
        m.keyPressed(DOWN);
        m.keyPressed(DOWN);
        assertEquals(3, m.focusIndex);
        m.keyPressed(UP);
        assertEquals(2, m.focusIndex);
        m.pointerPressed(10, yOf(1));
        assertEquals(1, m.focusIndex);
        assertEquals("Cricket|< Free Trial for 3 days >|Play Game for Rs.3|Exit|", screen());
    }

    @Test
    public void freeTrialRefusedOnline() throws Exception {
        Host.startServers();
        focus("BOD");
        // NOMSG: no confirmation, the trial is asked for at once
        LMMainMidlet.menuCanvas.keyPressed(FIRE);
        waitScreen("Unable to Activate. Please try Later");
        command(LMMainMidlet.menuCanvas.okCommand);
        waitScreen("Exit");
    }

    @Test
    public void smsPurchase() throws Exception {
        MenuCanvas m = LMMainMidlet.menuCanvas;
        int sent = org.microemu.cldc.sms.Connection.SENT.size();
        // selected by the pointer; no reply within the 60 s the SMS waits: failed
        focus("BOD");
        int y = yOf(indexOf("BSM"));
        m.pointerPressed(10, y);
        m.pointerReleased(10, y);
        String[] sms = smsSent(sent + 1);
        assertEquals("54999", sms[0]);
        assertTrue(sms[1], sms[1].startsWith("TAN v2.0/0012/"));
        assertTrue(sms[1], sms[1].endsWith("/000/0000/0000000/2/1/1///INR/50010/21"));
        Host.waitFor("the reply's timeout", 70000, new Host.Condition() {
            public boolean holds() {
                return screen().indexOf("Purchase failed. Please try again") >= 0;
            }
        });
        command(m.okCommand);
        waitScreen("Exit");
        assertEquals("Cricket/;Free Trial for 3 days/BOD;Play Game for Rs.3/BSM;Exit/EXI;", items());
    }
}
