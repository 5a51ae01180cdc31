package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.draletix.j2me.midlet.GameMidlet;

import host.Host;
import host.MidletRunner;

/** The batting innings, played ball by ball with keys as the menu starts it. */
@RunWith(MidletRunner.class)
public class BattingTest {

    private static GameCanvas gc;

    @BeforeClass
    public static void startGame() throws Exception {
        Host.startGame();
        gc = GameMidlet.gc;
    }

    /** the menu's choices, then the menu's call */
    private static GameScreen start(int selection, int row) throws Exception {
        MenuScreen.selectionMode = selection;
        MenuScreen.selectedMode = 0;
        MenuScreen.overCount = 5;
        MenuScreen.selectedRow = row;
        gc.setScreen((byte) 1, (byte) 20);
        return GameCanvas.gameScreen;
    }

    private static void press(int key) {
        gc.keyPressed(key);
        gc.keyReleased(key);
    }

    /** waits for the next delivery and sends it to (x, ground - height) at the bat */
    private static void deliver(final GameScreen gs, int x, int height) throws Exception {
        Host.waitFor("a delivery", 10000, new Host.Condition() {
            public boolean holds() {
                return GameScreen.state == 18 && gs.ballData.inFlight() && gs.ballData.frame >= 1
                    && gs.ballData.frame < Ball.FLIGHT_FRAMES / 2;
            }
        });
        Ball b = gs.ballData;
        b.setPath(b.startX, b.startY, x, GameScreen.GROUND, 14, height);
    }

    private static void waitBalls(final GameScreen gs, final int balls) throws Exception {
        Host.waitFor("ball " + balls, 10000, new Host.Condition() {
            public boolean holds() {
                return gs.ballsBowled == balls;
            }
        });
    }

    /** plays key 8 (front-foot straight drive) 5 frames before the ball reaches the bat */
    private static void drive(final GameScreen gs) throws Exception {
        Host.waitFor("the ball near the bat", 5000, new Host.Condition() {
            public boolean holds() {
                return gs.ballData.frame >= Ball.FLIGHT_FRAMES - 5;
            }
        });
        press(Canvas.KEY_NUM8);
    }

    private static void waitState(final int state) throws Exception {
        Host.waitFor("state " + state, 10000, new Host.Condition() {
            public boolean holds() {
                return GameScreen.state == state;
            }
        });
    }

    @Test
    public void hitMissDotAndOverChange() throws Exception {
        GameScreen gs = start(0, 0);
        assertEquals(30, gs.totalBalls);
        deliver(gs, 107, 16);
        drive(gs);
        waitBalls(gs, 1);
        assertEquals(4, gs.board.score);
        assertEquals("FOUR!", gs.message);

        deliver(gs, GameScreen.STUMP_X, 10);
        waitBalls(gs, 2);
        assertEquals(1, gs.board.wickets);
        assertEquals("BOWLED!", gs.message);

        int side = gs.bowlerSide;
        for (int ball = 3; ball <= 6; ball++) {
            deliver(gs, 80, 20);
            waitBalls(gs, ball);
            assertEquals(4, gs.board.score);
            assertEquals(1, gs.board.wickets);
        }
        assertEquals("1.0", GameScreen.overs(gs.ballsBowled));
        assertEquals(-side, gs.bowlerSide);
    }

    @Test
    public void chaseWonAndLost() throws Exception {
        // 96 of 100 after 19.4 overs: the menu shows 4 to win, 2 balls and 2 wickets left
        MenuScreen.matchSetup[0] = new int[] {100, 20, 96, 8, 19, 3, 0};
        GameScreen gs = start(1, 0);
        assertEquals(118, gs.ballsBowled);
        deliver(gs, 107, 16);
        drive(gs);
        waitState(21);
        assertTrue(gs.chaseWon());
        press(-5);
        Host.waitFor("the main menu", 5000, new Host.Condition() {
            public boolean holds() {
                return MenuScreen.state == 6;
            }
        });

        // 90 of 100 with one ball left: a dot ball loses
        MenuScreen.matchSetup[1] = new int[] {100, 10, 90, 5, 9, 4, 0};
        gs = start(1, 1);
        deliver(gs, 80, 20);
        waitState(21);
        assertEquals(60, gs.ballsBowled);
        assertTrue(!gs.chaseWon());
    }

    @Test
    public void allOutGoesToBowling() throws Exception {
        MenuScreen.highScore = 50;
        GameScreen gs = start(0, 0);
        gs.board.score = 57;
        gs.board.wickets = 9;
        deliver(gs, GameScreen.STUMP_X, 10);
        waitState(21);
        assertEquals(10, gs.board.wickets);
        assertEquals(57, GameScreen.inningsTotal);
        assertEquals(57, MenuScreen.highScore);
        press(-6);
        Host.waitFor("the bowling innings", 5000, new Host.Condition() {
            public boolean holds() {
                return BowlingScreen.state == BowlingScreen.STATE_AIM && GameCanvas.gameScreen.playerData == null;
            }
        });
    }

    /** pauses and leaves the match for the menu, which saves it */
    private static void leave() throws Exception {
        press(-6);
        waitState(19);
        press(-7);
        Host.waitFor("the menu", 5000, new Host.Condition() {
            public boolean holds() {
                return MenuScreen.hasSavedGame == 1 && MenuScreen.state == 6;
            }
        });
    }

    /** a key on the game's menu, then its next state */
    private static void menuKey(int key, final int state) throws Exception {
        press(key);
        Host.waitFor("menu state " + state, 5000, new Host.Condition() {
            public boolean holds() {
                return MenuScreen.state == state;
            }
        });
    }

    @Test
    public void saveResumeOrNew() throws Exception {
        GameScreen gs = start(0, 0);
        deliver(gs, 80, 20);
        waitBalls(gs, 1);
        leave();
        MenuScreen.overCount = 20;
        // Play, Quick Match: the saved match is offered; Resume
        menuKey(-5, 7);
        menuKey(-5, 16);
        press(-5);
        waitState(18);
        gs = GameCanvas.gameScreen;
        assertEquals(1, gs.ballsBowled);
        assertEquals(30, gs.totalBalls);
        assertEquals(5, MenuScreen.overCount);
        // New, after its question: the saved match is dropped
        leave();
        menuKey(-5, 7);
        menuKey(-5, 16);
        press(-2);
        Host.waitFor("New", 5000, new Host.Condition() {
            public boolean holds() {
                return GameCanvas.menuScreen.selectedIndex == 1;
            }
        });
        press(-5);
        Host.waitFor("the question", 5000, new Host.Condition() {
            public boolean holds() {
                return MenuScreen.subState == 1;
            }
        });
        menuKey(-6, 13);
        assertEquals(0, MenuScreen.hasSavedGame);
    }
}
