package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.draletix.j2me.midlet.GameMidlet;

import host.Host;
import host.MidletRunner;

@RunWith(MidletRunner.class)
public class BowlingScreenTest {

    static final int LEFT = -3, UP = -1, FIRE = -5, RIGHT_SOFT = -7;

    static GameCanvas gc;
    static BowlingScreen bowling;

    static Object canvasField(String name) throws Exception {
        Field f = GameCanvas.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(gc);
    }

    /** starts the bowling innings as CricketGameScreen's switch does after the batting innings */
    static void startInnings(int battingTotal, int overs) throws Exception {
        if (GameMidlet.gc == null) {
            Host.startGame();
        }
        gc = GameMidlet.gc;
        bowling = (BowlingScreen) canvasField("bowlingScreen");
        GameScreen.inningsTotal = battingTotal;
        MenuScreen.overCount = overs;
        MenuScreen.selectedMode = 1;
        gc.setScreen((byte) 2, (byte) 0);
    }

    static void key(int code) {
        gc.keyPressed(code);
        gc.keyReleased(code);
    }

    static void waitState(final byte s) throws Exception {
        Host.waitFor("bowling state " + s, 5000, new Host.Condition() {
            public boolean holds() {
                return BowlingScreen.state == s;
            }
        });
    }

    /** bowls one ball and checks that its outcome went into the score or the wickets */
    static void bowl() throws Exception {
        waitState(BowlingScreen.STATE_AIM);
        final int balls = bowling.balls;
        int score = bowling.scoreBoard.score;
        int wickets = bowling.scoreBoard.wickets;
        key(FIRE);
        Host.waitFor("the ball bowled", 5000, new Host.Condition() {
            public boolean holds() {
                synchronized (bowling) {
                    return bowling.balls == balls + 1;
                }
            }
        });
        synchronized (bowling) {
            int out = bowling.lastOutcome;
            assertEquals(score + (out == BowlingScreen.OUT ? 0 : out), bowling.scoreBoard.score);
            assertEquals(wickets + (out == BowlingScreen.OUT ? 1 : 0), bowling.scoreBoard.wickets);
        }
    }

    static void waitMenu() throws Exception {
        Host.waitFor("the main menu", 15000, new Host.Condition() {
            public boolean holds() throws Exception {
                return ((Byte) canvasField("screen")).byteValue() == 0 && MenuScreen.state == 6;
            }
        });
    }

    @Test
    public void ballsScoreOversChangeAndTheChaseFallsShort() throws Exception {
        startInnings(300, 2);
        assertEquals(301, bowling.target);
        key(LEFT);
        key(UP);
        Host.waitFor("line and length chosen", 5000, new Host.Condition() {
            public boolean holds() {
                return bowling.line == 0 && bowling.length == 2;
            }
        });
        for (int i = 0; i < 6; i++) {
            bowl();
        }
        // the first over is done, the second begins
        waitState(BowlingScreen.STATE_AIM);
        assertEquals(6, bowling.balls);
        for (int i = 0; i < 6; i++) {
            bowl();
        }
        waitState(BowlingScreen.STATE_RESULT);
        assertTrue(bowling.won);
        key(RIGHT_SOFT);
        waitMenu();
    }

    @Test
    public void theTargetPassedLoses() throws Exception {
        startInnings(0, 5);
        while (true) {
            Host.waitFor("the next ball or the result", 5000, new Host.Condition() {
                public boolean holds() {
                    return BowlingScreen.state == BowlingScreen.STATE_AIM || BowlingScreen.state == BowlingScreen.STATE_RESULT;
                }
            });
            if (BowlingScreen.state == BowlingScreen.STATE_RESULT) {
                break;
            }
            bowl();
        }
        assertFalse(bowling.won);
        assertTrue(bowling.scoreBoard.score >= 1);
        // back to the main menu after a pause
        waitMenu();
    }
}
