package com.draletix.j2me.midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.microemu.MIDletBridge;

import com.lm.billing.BillingMenu;

import host.Host;
import host.MidletRunner;

/** Load mode 3: the licence status, msisdn and options online; then the Exit command. */
@RunWith(MidletRunner.class)
@MidletRunner.Descriptor(jad = "src/test/jad/mode3.jad")
public class MenuCanvasMode3Test {

    @Test
    public void statusOnlineThenExit() throws Exception {
        Host.startServers();
        MenuCanvas m = LMMainMidlet.menuCanvas;
        MenuCanvasTest.waitScreen("Vodacom");
        m.alerter.commandAction(m.okCommand, m);
        MenuCanvasTest.waitScreen("Exit");
        assertEquals("27820000000", BillingMenu.msisdn);
        assertTrue(MenuCanvasTest.items(), MenuCanvasTest.items().startsWith(MenuCanvasMode2Test.MAIN));
        MenuCanvasTest.command(m.exitCommand);
        Host.waitFor("the MIDlet destroyed", 5000, new Host.Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() == null;
            }
        });
    }
}
