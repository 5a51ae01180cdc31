package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * The bowling innings of a Quick Match: the opponents chase the player's total
 * plus one; the player sets the line and length of each ball and bowls it.
 */
public final class BowlingScreen {

	static final byte STATE_START	= 0;
	static final byte STATE_AIM		= 1;
	static final byte STATE_BOWLED	= 2;
	static final byte STATE_OUTCOME	= 3;
	static final byte STATE_RESULT	= 4;

	/** the outcomes of a ball: runs, or OUT */
	static final int OUT = -1;
	static final int[] OUTCOMES = {0, 1, 2, 4, 6, OUT};

	/** weights of the outcomes by length (short, good, full) */
	static final int[][] LENGTH_WEIGHTS = {
		{25, 22, 10, 18, 12, 8},
		{40, 25, 10, 8, 3, 12},
		{30, 28, 10, 12, 6, 12}};
	/** added by line (off, middle, leg) */
	static final int[][] LINE_WEIGHTS = {
		{10, 0, 0, 2, -2, 0},
		{0, 2, 0, 0, 0, 6},
		{-5, 5, 2, 6, 2, -4}};

	static final String[] LINES = {"Off", "Middle", "Leg"};
	static final String[] LENGTHS = {"Short", "Good", "Full"};

	private static final int OUTCOME_FRAMES = 12;
	private static final int RESULT_FRAMES = 100;

	static byte state;

	GameCanvas canvas;
	ScoreBoard scoreBoard = new ScoreBoard();
	Ball ball = new Ball();
	Random random = new Random();
	int target;
	/** balls bowled in the innings */
	int balls;
	int line = 1;
	int length = 1;
	int lastOutcome;
	boolean won;
	int timer;
	private int pendingPressed;

	public BowlingScreen(GameCanvas canvas) {
		this.canvas = canvas;
		scoreBoard.ball = ball;
	}

	public final synchronized void setState(byte newState) {
		state = newState;
		if (state == STATE_START) {
			target = GameScreen.inningsTotal + 1;
			scoreBoard.reset();
			balls = 0;
			line = 1;
			length = 1;
			state = STATE_AIM;
		}
	}

	/** draws the outcome of the ball just bowled, weighted by its line and length, the difficulty and the chase */
	final int drawOutcome() {
		int needed = target - scoreBoard.score;
		int ballsLeft = MenuScreen.overCount * 6 - balls;
		int mode = MenuScreen.selectedMode;
		int[] w = new int[OUTCOMES.length];
		for (int i = 0; i < w.length; i++) {
			w[i] = LENGTH_WEIGHTS[length][i] + LINE_WEIGHTS[line][i];
		}
		// the harder the mode, the better the opponents bat
		w[0] -= mode * 3;
		w[3] += mode * 3;
		w[4] += mode * 2;
		w[5] -= mode * 2;
		if (needed * 2 > ballsLeft * 3) {
			// behind the rate: they swing for boundaries and get out more
			w[3] += 8;
			w[4] += 8;
			w[5] += 8;
		} else if (needed <= ballsLeft) {
			// ahead of the rate: they push singles
			w[1] += 10;
			w[5] -= 4;
		}
		int total = 0;
		for (int i = 0; i < w.length; i++) {
			if (w[i] < 0) {
				w[i] = 0;
			}
			total += w[i];
		}
		int r = random.nextInt(total);
		for (int i = 0; i < w.length; i++) {
			r -= w[i];
			if (r < 0) {
				return OUTCOMES[i];
			}
		}
		return 0;
	}

	public final synchronized void update() {
		int keys = pendingPressed;
		pendingPressed = 0;

		switch (state) {
			case STATE_AIM:
				if ((keys & 0x1010) != 0 && line > 0) {
					line--;
				} else if ((keys & 0x2040) != 0 && line < 2) {
					line++;
				}
				if ((keys & 0x404) != 0 && length < 2) {
					length++;
				} else if ((keys & 0x900) != 0 && length > 0) {
					length--;
				}
				if ((keys & 0x4020) != 0) {
					int fromY = pitchBottom() - 12;
					int toY = pitchTop() + 6;
					ball.setPath(screenCentre() + 6, fromY, lineX(toY), toY,
							Ball.FLIGHT_FRAMES * (fromY - lengthY()) / (fromY - toY), 10);
					ball.setDelivery(length * 3 + line);
					ball.setFrame(0);
					state = STATE_BOWLED;
				}
				break;

			case STATE_BOWLED:
				ball.update();
				if (ball.arrived()) {
					lastOutcome = drawOutcome();
					if (lastOutcome == OUT) {
						scoreBoard.wickets++;
					} else {
						scoreBoard.score += lastOutcome;
					}
					balls++;
					timer = OUTCOME_FRAMES;
					state = STATE_OUTCOME;
				}
				break;

			case STATE_OUTCOME:
				if (--timer > 0) {
					break;
				}
				ball.setDelivery(-1);
				if (scoreBoard.score >= target) {
					won = false;
				} else if (scoreBoard.wickets >= 10 || balls >= MenuScreen.overCount * 6) {
					won = true;
				} else {
					state = STATE_AIM;
					break;
				}
				timer = RESULT_FRAMES;
				state = STATE_RESULT;
				break;

			case STATE_RESULT:
				if ((keys & 0x18000) != 0 || --timer <= 0) {
					canvas.setScreen((byte) 0, (byte) 6);
				}
				break;
		}
	}

	private int screenCentre() {
		return MenuScreen.screenWidth >> 1;
	}

	/** the batsman's crease and the bowler's */
	private int pitchTop() {
		return 70;
	}

	private int pitchBottom() {
		return MenuScreen.screenHeight - 50;
	}

	/** where the chosen length pitches, and the chosen line at a height */
	private int lengthY() {
		return pitchTop() + 110 - length * 40;
	}

	private int lineX(int y) {
		return screenCentre() + (line - 1) * (10 + (y - pitchTop()) / 12);
	}

	private void text(Graphics g, String s, int x, int y, int anchor) {
		if (MenuScreen.font != null) {
			MenuScreen.font.drawString(g, s, x, y, anchor);
		} else {
			g.drawString(s, x, y, anchor);
		}
	}

	private void drawStumps(Graphics g, int x, int y, int h) {
		g.setColor(0xf0e0b0);
		for (int i = -1; i <= 1; i++) {
			g.fillRect(x + i * 4 - 1, y - h, 2, h);
		}
	}

	public final void paint(Graphics g) {
		int w = MenuScreen.screenWidth;
		int h = MenuScreen.screenHeight;
		int cx = screenCentre();
		int top = pitchTop();
		int bottom = pitchBottom();
		g.setClip(0, 0, w, h);
		g.setColor(0x2e8b3a);
		g.fillRect(0, 0, w, h);

		// the pitch, narrower towards the batsman
		g.setColor(0xc8a468);
		g.fillTriangle(cx - 22, top - 10, cx + 22, top - 10, cx - 34, bottom + 10);
		g.fillTriangle(cx + 22, top - 10, cx - 34, bottom + 10, cx + 34, bottom + 10);
		g.setColor(0xffffff);
		g.drawLine(cx - 24, top, cx + 24, top);
		g.drawLine(cx - 32, bottom, cx + 32, bottom);
		drawStumps(g, cx, top, 16);
		drawStumps(g, cx, bottom + 4, 20);

		if (state == STATE_AIM) {
			int y = lengthY();
			g.setColor(0xffff00);
			g.fillRect(lineX(y) - 5, y - 2, 10, 4);
		}
		if (ball.inFlight()) {
			g.setColor(0xcc0000);
			g.fillArc(ball.getX() - 3, ball.getY() - 3, 6, 6, 0, 360);
		}

		int needed = target - scoreBoard.score;
		int ballsLeft = MenuScreen.overCount * 6 - balls;
		g.setColor(0);
		g.fillRect(0, 0, w, 36);
		g.fillRect(0, h - 24, w, 24);
		g.setColor(0xffffff);
		text(g, "Opponents " + scoreBoard.score + "/" + scoreBoard.wickets, 4, 4, Graphics.LEFT | Graphics.TOP);
		text(g, "Target " + target, w - 4, 4, Graphics.RIGHT | Graphics.TOP);
		text(g, "Overs " + balls / 6 + "." + balls % 6 + "/" + MenuScreen.overCount, 4, 20, Graphics.LEFT | Graphics.TOP);
		text(g, "Need " + (needed < 0 ? 0 : needed) + " off " + ballsLeft, w - 4, 20, Graphics.RIGHT | Graphics.TOP);
		text(g, "Line " + LINES[line] + "  Length " + LENGTHS[length], cx, h - 18, Graphics.HCENTER | Graphics.TOP);

		if (state == STATE_OUTCOME) {
			text(g, lastOutcome == OUT ? "OUT!" : lastOutcome == 0 ? "No run" : lastOutcome + (lastOutcome == 1 ? " run" : " runs"),
					cx, h >> 1, Graphics.HCENTER | Graphics.TOP);
		} else if (state == STATE_RESULT) {
			g.setColor(0);
			g.fillRect(20, (h >> 1) - 30, w - 40, 60);
			g.setColor(0xffffff);
			text(g, won ? "You win!" : "You lose", cx, (h >> 1) - 22, Graphics.HCENTER | Graphics.TOP);
			text(g, "Opponents " + scoreBoard.score + "/" + scoreBoard.wickets + " chasing " + target, cx, (h >> 1) - 4, Graphics.HCENTER | Graphics.TOP);
			text(g, "Menu", w - 4, h - 18, Graphics.RIGHT | Graphics.TOP);
		}
	}

	public final synchronized void keyPressed(int keyCode) {
		pendingPressed |= MenuScreen.keyBit(canvas, keyCode);
	}

	public final void keyReleased(int keyCode) {
	}
}
