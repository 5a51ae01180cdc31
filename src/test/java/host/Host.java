package host;

import java.net.BindException;

import javax.microedition.lcdui.Display;

import com.draletix.j2me.midlet.GameMidlet;
import com.draletix.j2me.midlet.MenuCanvas;
import com.draletix.j2me.midlet.MidletRegistry;

import standin.StandInServer;

/**
 * Test helpers that run inside the MIDlet's class loader (see MidletRunner).
 * No lambdas: MicroEmulator's class instrumentation predates invokedynamic.
 */
public final class Host {

    public interface Condition {
        boolean holds() throws Exception;
    }

    private Host() {
    }

    /** waits until the condition holds, failing the test after ms milliseconds */
    public static void waitFor(String what, long ms, Condition c) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** starts the game behind the licence, as MenuCanvas.startGame does once its menu shows */
    public static GameMidlet startGame() throws Exception {
        waitFor("the offers menu", 10000, new Condition() {
            public boolean holds() {
                return MidletRegistry.midlet != null
                    && Display.getDisplay(MidletRegistry.midlet).getCurrent() instanceof MenuCanvas;
            }
        });
        GameMidlet game = new GameMidlet();
        game.init();
        game.startApp();
        return game;
    }

    /** starts the stand-in servers in this JVM, waiting while another JVM holds their ports */
    public static void startServers() throws Exception {
        for (int i = 0; ; i++) {
            try {
                StandInServer.start();
                return;
            } catch (BindException e) {
                if (i > 180) {
                    throw e;
                }
                Thread.sleep(1000);
            }
        }
    }
}
