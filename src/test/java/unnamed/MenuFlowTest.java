package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.draletix.j2me.midlet.GameMidlet;

import host.Host;
import host.MidletRunner;

/** The game's menus as GameCanvas runs them: each test starts and ends at the main menu. */
@RunWith(MidletRunner.class)
public class MenuFlowTest {

    static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, DOWN = -2, RIGHT = -4, FIRE = -5;

    static void key(int code) {
        GameMidlet.gc.keyPressed(code);
        GameMidlet.gc.keyReleased(code);
    }

    /** presses a key and waits for the menu state it leads to; the new screen must paint */
    static void press(int code, final int state) throws Exception {
        key(code);
        waitState(state);
    }

    static void waitState(final int state) throws Exception {
        Host.waitFor("menu state " + state, 15000, new Host.Condition() {
            public boolean holds() {
                return MenuScreen.state == state;
            }
        });
        paintFrame();
    }

    /** lets the canvas finish its update (two frames, or a second), then paints the screen here too */
    static void paintFrame() throws Exception {
        int tick = GameCanvas.menuScreen.frameTick;
        for (int i = 0; i < 50 && GameCanvas.menuScreen.frameTick <= tick + 1; i++) {
            Thread.sleep(20);
        }
        GameCanvas.menuScreen.paint(Image.createImage(240, 320).getGraphics());
    }

    /** presses a key and waits for a field of the menu to change */
    static void change(int code, final Field field) throws Exception {
        final Object before = field.get(GameCanvas.menuScreen);
        key(code);
        Host.waitFor(field.getName() + " to change", 5000, new Host.Condition() {
            public boolean holds() throws Exception {
                return !before.equals(field.get(GameCanvas.menuScreen));
            }
        });
        paintFrame();
    }

    static Field field(Class c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    static void select(int row) throws Exception {
        while (GameCanvas.menuScreen.selectedIndex != row) {
            change(DOWN, field(MenuScreen.class, "selectedIndex"));
        }
    }

    static void waitScreen(final int screen) throws Exception {
        final Field f = field(GameCanvas.class, "screen");
        Host.waitFor("canvas screen " + screen, 5000, new Host.Condition() {
            public boolean holds() throws Exception {
                return ((Byte) f.get(GameMidlet.gc)).intValue() == screen;
            }
        });
    }

    /** the intro (advert shown or not), sound question, logo, loading and splash, to the main menu */
    static void startToMainMenu(int soundKey) throws Exception {
        Host.startGame();
        assertEquals(0, MenuScreen.state);
        Host.waitFor("the advert", 10000, new Host.Condition() {
            public boolean holds() {
                return GameCanvas.menuScreen.adContent != null;
            }
        });
        paintFrame();
        press(LEFT_SOFT, 1); // skip
        press(soundKey, 2);
        waitState(4); // logo, loading, then "Press Any Key"
        press(FIRE, 6);
        assertEquals("Play", GameCanvas.menuScreen.menuItems[0]);
    }

    private static boolean started;

    /** every test starts and ends at the main menu; the first starts the game, with the advert */
    static synchronized void mainMenu() throws Exception {
        if (!started) {
            started = true;
            Host.startServers();
            startToMainMenu(LEFT_SOFT);
            Vector ad = GameCanvas.menuScreen.adContent;
            assertEquals("Advert for cricket", ad.elementAt(0));
            assertEquals(200, ((Image) ad.elementAt(1)).getWidth());
            assertEquals(160, ((Image) ad.elementAt(1)).getHeight());
            assertEquals(100, SoundManager.getVolume());
        }
        assertEquals(6, MenuScreen.state);
    }

    @Test
    public void eachMainMenuEntryOpensAndReturns() throws Exception {
        mainMenu();
        select(0);
        press(FIRE, 7); // Play
        press(RIGHT_SOFT, 6);
        select(1);
        press(FIRE, 8); // Features: pages turn with the arrows
        change(RIGHT, field(MenuScreen.class, "menuItemIndex"));
        assertEquals(1, GameCanvas.menuScreen.menuItemIndex);
        press(RIGHT_SOFT, 6);
        select(3);
        press(FIRE, 10); // Help
        press(RIGHT_SOFT, 6);
        select(4);
        press(FIRE, 11); // About: name and version from the JAD
        assertEquals("Cricket", GameCanvas.menuScreen.wrappedLines.elementAt(0));
        assertEquals("v 1.0", GameCanvas.menuScreen.wrappedLines.elementAt(1));
        press(RIGHT_SOFT, 6);
        select(5);
        press(FIRE, 12); // Quit? no
        press(RIGHT_SOFT, 6);
    }

    @Test
    public void optionsChangeAndKeepSettings() throws Exception {
        mainMenu();
        Field volume = field(SoundManager.class, "volume");
        select(2);
        press(FIRE, 9);
        change(FIRE, volume);
        assertEquals(0, SoundManager.getVolume()); // 100 wraps to 0
        change(FIRE, volume);
        assertEquals(10, SoundManager.getVolume());
        change(DOWN, field(MenuScreen.class, "selectedIndex"));
        change(FIRE, field(MenuScreen.class, "vibrationOn"));
        assertEquals(0, MenuScreen.vibrationOn);

        // saved: read back as the next start does
        MenuScreen.vibrationOn = 1;
        GameCanvas.menuScreen.startMenu();
        assertEquals(0, MenuScreen.vibrationOn);
        change(FIRE, field(MenuScreen.class, "vibrationOn"));

        // the high score goes only after "yes"
        Field asking = field(CricketGameScreen.class, "resetConfirmShown");
        MenuScreen.highScore = 42;
        change(DOWN, field(MenuScreen.class, "selectedIndex"));
        change(FIRE, asking);
        change(RIGHT_SOFT, asking);
        assertEquals(42, MenuScreen.highScore);
        change(FIRE, asking);
        change(LEFT_SOFT, asking);
        assertEquals(0, MenuScreen.highScore);
        RecordStore store = RecordStore.openRecordStore(MenuScreen.SETTINGS_STORE, false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        store.closeRecordStore();
        assertEquals(10, in.readInt());
        assertEquals(1, in.readByte());
        assertEquals(0, in.readInt());
        press(RIGHT_SOFT, 6);
    }

    @Test
    public void quickMatchGoesThroughDifficultyAndOversIntoBatting() throws Exception {
        mainMenu();
        MenuScreen.hasSavedGame = 0; // no saved match: straight to the difficulty
        select(0);
        press(FIRE, 7);
        press(FIRE, 13); // Quick Match: difficulty
        change(DOWN, field(MenuScreen.class, "selectedIndex"));
        press(FIRE, 15); // Medium: overs
        change(DOWN, field(MenuScreen.class, "selectedIndex"));
        key(FIRE); // 10 overs
        waitScreen(1);
        assertEquals(0, MenuScreen.selectionMode);
        assertEquals(1, MenuScreen.selectedMode);
        assertEquals(10, MenuScreen.overCount);
        GameMidlet.gc.setScreen((byte) 0, (byte) 6);
        waitState(6);
    }

    @Test
    public void challengeOffersItsThreeScenarios() throws Exception {
        mainMenu();
        select(0);
        press(FIRE, 7);
        change(DOWN, field(MenuScreen.class, "selectedIndex"));
        press(FIRE, 13); // Challenge: difficulty
        press(FIRE, 14); // Easy: the scenarios
        assertEquals(3, GameCanvas.menuScreen.menuItems.length);
        for (int i = 0; i < 3; i++) {
            int[] row = MenuScreen.matchSetup[i];
            assertTrue("runs to win " + i, row[0] - row[2] > 0);
            assertTrue("wickets left " + i, 10 - row[3] >= 1 && 10 - row[3] <= 4);
            assertTrue("overs left " + i, row[1] - row[4] >= 1);
        }
        select(2);
        key(FIRE);
        waitScreen(1);
        assertEquals(1, MenuScreen.selectionMode);
        assertEquals(2, MenuScreen.selectedRow);
        GameMidlet.gc.setScreen((byte) 0, (byte) 6);
        waitState(6);
    }
}
