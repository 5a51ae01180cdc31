package unnamed;

import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.draletix.j2me.midlet.GameMidlet;

import host.Host;
import host.MidletRunner;

/** The innings pauses when the MIDlet comes back with the canvas not shown, and resumes with a key. */
@RunWith(MidletRunner.class)
public class BattingPauseTest {

    @Test
    public void pauseWhenHidden() throws Exception {
        GameMidlet game = Host.startGame();
        GameCanvas gc = GameMidlet.gc;
        MenuScreen.selectionMode = 0;
        MenuScreen.overCount = 5;
        gc.setScreen((byte) 1, (byte) 20);
        final GameScreen gs = GameCanvas.gameScreen;
        Thread.sleep(300);
        try {
            // a call: the MIDlet is paused a while, then started again before the canvas is back
            GameMidlet.display.setCurrent(new Form("call"));
            game.pauseApp();
            Thread.sleep(500);
            game.startApp();
            Host.waitFor("the pause", 5000, new Host.Condition() {
                public boolean holds() {
                    return GameScreen.state == 19;
                }
            });
        } finally {
            GameMidlet.display.setCurrent(gc);
        }
        int time = gs.phaseTime;
        Thread.sleep(300);
        assertEquals(time, gs.phaseTime);
        gc.keyPressed(-6);
        Host.waitFor("play", 5000, new Host.Condition() {
            public boolean holds() {
                return GameScreen.state == 18 && gs.phaseTime != 0;
            }
        });
    }
}
