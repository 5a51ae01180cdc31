package com.draletix.j2me.midlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Display;

import org.junit.Test;
import org.junit.runner.RunWith;

import unnamed.GameCanvas;

import host.Host;
import host.MidletRunner;

/** The licence by SMS reply, Start Game, and the MIDlet's pause and resume reaching the game. */
@RunWith(MidletRunner.class)
public class StartGameTest {

    @Test
    public void licensedStartGamePausesAndResumes() throws Exception {
        final MenuCanvas m = LMMainMidlet.menuCanvas;
        MenuCanvasTest.focus("BSM");
        m.keyPressed(MenuCanvasTest.FIRE);
        MenuCanvasTest.smsSent(1);
        org.microemu.cldc.sms.Connection.deliver("50010", "54999", "LIC:0000000:0000000");
        MenuCanvasTest.waitScreen("Start Game");
        assertEquals("Cricket/;Start Game/STG;Free Trial for 3 days/BOD;Play Game for Rs.3/BSM;Exit/EXI;",
            MenuCanvasTest.items());
        MenuCanvasTest.focus("STG");
        m.keyPressed(MenuCanvasTest.FIRE);
        Host.waitFor("the game", 10000, new Host.Condition() {
            public boolean holds() {
                return m.gameMidlet != null
                    && Display.getDisplay(MidletRegistry.midlet).getCurrent() == GameMidlet.gc;
            }
        });
        Field visible = GameCanvas.class.getDeclaredField("visible");
        visible.setAccessible(true);
        MidletRegistry.midlet.pauseApp();
        assertFalse(visible.getBoolean(GameMidlet.gc));
        MidletRegistry.midlet.startApp();
        assertTrue(visible.getBoolean(GameMidlet.gc));
    }
}
