package com.draletix.j2me.midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.lm.billing.AppUi;
import com.lm.billing.Billing;
import com.lm.billing.ListItem;

import host.Host;
import host.MidletRunner;

/** Load mode 2 (push billing): no time licence, so the options come from the billing server. */
@RunWith(MidletRunner.class)
@MidletRunner.Descriptor(jad = "src/test/jad/mode2.jad")
public class MenuCanvasMode2Test {

    static final String MAIN = "Cricket/;Free Trial for 3 days/BOD;Play Game for Rs.3/BSM;More Options/MNU;"
        + "Download More Games/ODP;Visit Our Site/LNK;Quit/EXI;";

    @BeforeClass
    public static void online() throws Exception {
        Host.startServers();
        MenuCanvas m = LMMainMidlet.menuCanvas;
        MenuCanvasTest.waitScreen("To use all features of this game");
        m.alerter.commandAction(m.okCommand, m);
        MenuCanvasTest.waitScreen("Exit");
    }

    static void select(String action) throws Exception {
        MenuCanvasTest.focus(action);
        LMMainMidlet.menuCanvas.keyPressed(MenuCanvasTest.FIRE);
    }

    @Test
    public void optionsFromServerWithConfirmation() throws Exception {
        assertTrue(MenuCanvasTest.items(), MenuCanvasTest.items().startsWith(MAIN));
        select("BOD");
        MenuCanvasTest.waitScreen("Start the free trial now?");
        MenuCanvasTest.command(LMMainMidlet.menuCanvas.cancelCommand);
        MenuCanvasTest.waitScreen("< Free Trial for 3 days >");
    }

    @Test
    public void subMenu() throws Exception {
        select("MNU");
        MenuCanvasTest.waitScreen("< Activate Online >");
        assertEquals("More Options/;Activate Online/BON;Low Cost SMS for Rs.1/BLM;PIN from Credit for Rs.5/BPS;"
            + "PIN Online for Rs.5/BPW;Buy by SMS for Rs.5/BUSP;Buy Online for Rs.5/BUWA;Pay on the Web for Rs.5/BUWP;"
            + "Back/MNU;Exit/EXI;", MenuCanvasTest.items());
        select("MNU");
        MenuCanvasTest.waitScreen("< Free Trial for 3 days >");
    }

    @Test
    public void offerTiles() throws Exception {
        select("ODP");
        MenuCanvasTest.waitScreen("Racing");
        assertTrue(MenuCanvasTest.items(), MenuCanvasTest.items().endsWith("Football/LNK;Tennis/LNK;Racing/LNK;Exit/EXI;"));
        int first = LMMainMidlet.menuCanvas.listItems.size() - 4;
        ListItem football = (ListItem) LMMainMidlet.menuCanvas.listItems.elementAt(first);
        ListItem tennis = (ListItem) LMMainMidlet.menuCanvas.listItems.elementAt(first + 1);
        assertEquals(2, football.type);
        assertNotNull(football.image);
        // tiles side by side in a row
        assertEquals(football.y, tennis.y);
        assertEquals(football.x + football.width, tennis.x);
    }

    /** Buy by SMS: the payment SMS goes to the stored number, the licence SMS comes to the push port */
    @Test
    public void licenceSmsOnPushPort() throws Exception {
        int sent = org.microemu.cldc.sms.Connection.SENT.size();
        select("MNU");
        select("BUSP");
        String[] sms = MenuCanvasTest.smsSent(sent + 1);
        assertEquals("54999", sms[0]);
        assertTrue(sms[1], sms[1].startsWith("TAN v2.0/0012/"));
        // the payment's notice, answered as soon as it waits for Ok
        Host.waitFor("the payment's notice", 5000, new Host.Condition() {
            public boolean holds() {
                return Display.getDisplay(MidletRegistry.midlet).getCurrent() instanceof Form;
            }
        });
        final Displayable notice = Display.getDisplay(MidletRegistry.midlet).getCurrent();
        Host.waitFor("the notice answered", 5000, new Host.Condition() {
            public boolean holds() {
                AppUi.commandHandler.commandAction(AppUi.okCommand, notice);
                return Display.getDisplay(MidletRegistry.midlet).getCurrent() != notice;
            }
        });
        MenuCanvasTest.waitScreen("Please wait for a confirmation SMS");
        MenuCanvasTest.command(LMMainMidlet.menuCanvas.okCommand);
        MenuCanvasTest.waitScreen("Exit");
        org.microemu.cldc.sms.Connection.deliver("50000", "54999", "LIC:0000000:0000000");
        MenuCanvasTest.waitScreen("< Start Game >");
        // the other tests run unlicensed
        Billing.removePurchase(0);
        LMMainMidlet.menuCanvas.onChanged();
        MenuCanvasTest.waitScreen("< Free Trial for 3 days >");
    }
}
