package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * The batting innings (screen 1 of GameCanvas), seen from behind the bowler:
 * the batsman at the far crease, the bowler running in from the bottom.
 * Field coordinates are BattingShot's (the batsman at y 33), drawn FIELD_Y lower.
 */
public final class GameScreen {

	static byte state;
	static Image[] shadowData;
	static Image[] trailData;
	static int inningsTotal;

	/** the kit the player's batsman wears (Palette.colors index) */
	private static final int PLAYER_KIT = 0;

	private static final int FIELD_Y = 70;
	/** the batting crease, the stumps' middle, half width and height */
	static final int GROUND = 84;
	static final int STUMP_X = 112;
	static final int STUMP_HALF = 6;
	static final int STUMP_HEIGHT = 30;
	static final int START_X = 105;
	private static final int RELEASE_Y = 205;

	private static final byte PH_RUNUP = 0;
	private static final byte PH_FLIGHT = 1;
	private static final byte PH_RESULT = 2;
	private static final int RUNUP_FRAMES = 16;
	private static final int RESULT_FRAMES = 24;

	static final int OUT_BOWLED = -1;
	static final int OUT_CAUGHT = -2;
	/** frames from the start of a shot to the ideal contact */
	static final int SWEET_TIME = 5;

	/** the shot of each number key (BattingShot stages); 5 and FIRE defend */
	static final byte[] SHOT_KEYS = {12, 1, 7, 5, 3, 2, 4, 6, 8, 9};
	/** where the ball goes off each stage's bat */
	private static final byte[] HIT_DX = {0, -7, 0, -7, 7, 7, -4, -1, 1, 4, 0, 0, 0};
	private static final byte[] HIT_DY = {0, 1, 2, 3, 0, 2, 6, 7, 7, 6, 0, 0, -7};
	/** the lines (off the stumps' middle) and lengths (pitching frame, height at the bat) */
	private static final int[] LINES = {0, -4, 5, -12, 16, -22};
	private static final int[][] LENGTHS = {{14, 22}, {18, 12}, {9, 34}, {22, 6}, {6, 48}};

	GameCanvas canvas;
	Image[] imageCache;
	byte[] soundData;
	BitmapFont fontData;
	Image menuImage;
	SqaSprite spriteBank;
	int[][] tableData;
	BattingShot playerData;
	SqaSprite bowlerData;
	Image pitchImage;
	Image scoreImage;
	Image crowdImage;
	SqaSprite umpireData;
	SqaSprite fieldData;
	Ball ballData;
	Image batData;
	Image cloudData;
	SqaSprite wicketData;
	Image netData;
	SqaSprite stumpData;
	Image bannerData;
	Image hudData;
	Image leftData;
	Image rightData;
	int[] tempData;

	ScoreBoard board = new ScoreBoard();
	Random random = new Random();
	/** the score to reach (0: none), the innings' balls and those bowled */
	int target;
	int totalBalls;
	int ballsBowled;
	byte phase;
	int phaseTime;
	int lastOutcome;
	int bowlerSide = 1;
	boolean shotPlayed;
	boolean batHit;
	boolean resumed;
	boolean newHighScore;
	String message;
	int afterX;
	int afterY;
	int afterDX;
	int afterDY;
	private int tick;
	private boolean leftHeld;
	private boolean rightHeld;
	private int keysPressed;
	private int keysReleased;
	private int pendingPressed;
	private int pendingReleased;

	public GameScreen(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public final void setState(byte newState) {
		state = newState;
		switch (newState) {
			case 19:
				leftHeld = false;
				rightHeld = false;
				break;

			case 20:
				load();
				newMatch();
				state = 18;
				break;

			case 26:
				load();
				try {
					loadMatch();
				} catch (Exception e) {
					newMatch();
				}
				state = 18;
				break;
		}
	}

	/** loads what the innings draws; the menu drops it all when it returns */
	private void load() {
		BattingShot.loadImages(PLAYER_KIT);
		playerData = new BattingShot(START_X, 33, (byte) 0);
		ballData = new Ball();
		board.ball = ballData;
		fontData = MenuScreen.font;
		pitchImage = Image.createImage(MenuScreen.screenWidth, MenuScreen.screenHeight);
		Graphics g = pitchImage.getGraphics();
		g.setColor(0x2E7D32);
		g.fillRect(0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight);
		g.setColor(0x1B5E20);
		g.fillRect(0, 36, MenuScreen.screenWidth, 30);
		g.setColor(0xC8B273);
		g.fillTriangle(STUMP_X - 22, FIELD_Y + 40, STUMP_X + 22, FIELD_Y + 40, STUMP_X + 45, FIELD_Y + 250);
		g.fillTriangle(STUMP_X - 22, FIELD_Y + 40, STUMP_X - 45, FIELD_Y + 250, STUMP_X + 45, FIELD_Y + 250);
		g.setColor(0xFFFFFF);
		g.drawLine(STUMP_X - 28, FIELD_Y + GROUND, STUMP_X + 28, FIELD_Y + GROUND);
		g.drawLine(STUMP_X - 40, FIELD_Y + RELEASE_Y + 7, STUMP_X + 40, FIELD_Y + RELEASE_Y + 7);
	}

	/** a new match from the menu's choices */
	final void newMatch() {
		board.reset();
		resumed = false;
		if (MenuScreen.selectionMode == 1) {
			int[] row = MenuScreen.matchSetup[MenuScreen.selectedRow];
			target = row[0];
			totalBalls = row[1] * 6;
			board.score = row[2];
			board.wickets = row[3];
			// [5] is the last ball bowled in the over, -1 none: the balls left the menu shows
			ballsBowled = row[4] * 6 + row[5] + 1;
		} else {
			target = 0;
			totalBalls = MenuScreen.overCount * 6;
			ballsBowled = 0;
		}
		bowlerSide = 1;
		startBall();
	}

	private void startBall() {
		phase = PH_RUNUP;
		phaseTime = 0;
		shotPlayed = false;
		message = null;
		playerData.setStage(11);
		ballData.setDelivery(-1);
		ballData.setFrame(Ball.FLIGHT_FRAMES + 1);
	}

	/** the bowler lets go: a delivery drawn at random, wider and faster with the difficulty */
	final void bowl() {
		int d = MenuScreen.selectedMode;
		int line = random.nextInt(4 + d);
		int length = random.nextInt(3 + d);
		int endX = STUMP_X + LINES[line];
		if (d == 2) {
			endX += random.nextInt(7) - 3;
		}
		ballData.setDelivery(line * 8 + length);
		ballData.setPath(STUMP_X + 10 * bowlerSide, RELEASE_Y, endX, GROUND, LENGTHS[length][0], LENGTHS[length][1]);
		ballData.setFrame(0);
	}

	/** the ball has reached the bat: runs 0..6, or OUT_BOWLED or OUT_CAUGHT */
	final int judge() {
		int x = ballData.getX();
		int y = ballData.getY();
		BattingShot b = playerData;
		batHit = false;
		if (b.finished || x < b.getScreenX() || x >= b.getScreenX() + b.getBoundsWidth()
				|| y < b.getScreenY() || y >= b.getScreenY() + b.getBoundsHeight()) {
			return onStumps(x, y) ? OUT_BOWLED : 0;
		}
		batHit = true;
		return runsFor(b.stage, Math.abs(b.frameTime - SWEET_TIME));
	}

	final boolean onStumps(int x, int y) {
		return Math.abs(x - STUMP_X) <= STUMP_HALF && y >= GROUND - STUMP_HEIGHT;
	}

	/** a hit: the defence blocks; timing 0-1 off the ideal frame hits a boundary, 2-3 runs, later an edge */
	final int runsFor(int stage, int timing) {
		if (stage == 2) {
			return 0;
		}
		if (timing <= 1) {
			return BattingShot.shotTable[stage][4] >= 3 ? 6 : 4;
		}
		if (timing <= 3) {
			return 1 + random.nextInt(3);
		}
		if (random.nextInt(100) < 25 + 15 * MenuScreen.selectedMode) {
			return OUT_CAUGHT;
		}
		return random.nextInt(2);
	}

	/** counts the ball: score, wickets, balls (a new over every sixth) */
	final void scoreBall(int outcome) {
		lastOutcome = outcome;
		ballsBowled++;
		if (outcome < 0) {
			board.wickets++;
			message = outcome == OUT_BOWLED ? "BOWLED!" : "CAUGHT!";
			GameCanvas.vibrate(200);
		} else {
			board.score += outcome;
			if (outcome == 0) {
				message = "NO RUN";
			} else if (outcome == 4) {
				message = "FOUR!";
			} else if (outcome == 6) {
				message = "SIX!";
			} else {
				message = outcome + (outcome == 1 ? " RUN" : " RUNS");
			}
		}
		if (ballsBowled % 6 == 0) {
			bowlerSide = -bowlerSide;
		}
	}

	final boolean chaseWon() {
		return target > 0 && board.score >= target;
	}

	final boolean inningsOver() {
		return chaseWon() || board.wickets >= 10 || ballsBowled >= totalBalls;
	}

	/** the innings is over: the Quick Match score for the bowling innings and the high score */
	private void endInnings() {
		state = 21;
		newHighScore = false;
		if (MenuScreen.selectionMode == 0) {
			inningsTotal = board.score;
			if (board.score > MenuScreen.highScore) {
				MenuScreen.highScore = board.score;
				newHighScore = true;
				MenuScreen.saveSettings();
			}
		}
		if (resumed) {
			GameCanvas.menuScreen.endGame();
		}
	}

	/** the match as one record: modes, overs, target, balls, score, wickets, bowler's side, batsman */
	final void saveMatch() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(MenuScreen.selectionMode);
		out.writeByte(MenuScreen.selectedMode);
		out.writeByte(MenuScreen.overCount);
		out.writeShort(target);
		out.writeShort(totalBalls);
		out.writeShort(ballsBowled);
		out.writeShort(board.score);
		out.writeByte(board.wickets);
		out.writeByte(bowlerSide);
		out.writeShort(playerData.x);
		byte[] data = bytes.toByteArray();
		try {
			RecordStore.deleteRecordStore(MenuScreen.MATCH_STORE);
		} catch (Exception e) {
		}
		RecordStore store = RecordStore.openRecordStore(MenuScreen.MATCH_STORE, true);
		try {
			store.addRecord(data, 0, data.length);
		} finally {
			store.closeRecordStore();
		}
		MenuScreen.hasSavedGame = 1;
	}

	private void loadMatch() throws Exception {
		RecordStore store = RecordStore.openRecordStore(MenuScreen.MATCH_STORE, false);
		byte[] data;
		try {
			data = store.enumerateRecords(null, null, false).nextRecord();
		} finally {
			store.closeRecordStore();
		}
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		MenuScreen.selectionMode = in.readByte();
		MenuScreen.selectedMode = in.readByte();
		MenuScreen.overCount = in.readByte();
		target = in.readShort();
		totalBalls = in.readShort();
		ballsBowled = in.readShort();
		board.score = in.readShort();
		board.wickets = in.readByte();
		bowlerSide = in.readByte();
		startBall();
		playerData.x = in.readShort();
		resumed = true;
	}

	public final void update() {
		synchronized (this) {
			keysPressed = pendingPressed;
			keysReleased = pendingReleased;
			pendingPressed = 0;
			pendingReleased = 0;
		}
		switch (state) {
			case 18:
				play();
				break;

			case 19:
				if ((keysPressed & 0xc000) != 0) {
					setState((byte) 18);
				} else if ((keysPressed & 0x10000) != 0) {
					try {
						saveMatch();
					} catch (Exception e) {
						GameCanvas.menuScreen.endGame();
					}
					canvas.setScreen((byte) 0, (byte) 6);
				}
				break;

			case 21:
				if ((keysPressed & 0xc020) != 0) {
					if (MenuScreen.selectionMode == 0) {
						canvas.setScreen((byte) 0, (byte) -100);
					} else {
						canvas.setScreen((byte) 0, (byte) 6);
					}
				}
				break;
		}
	}

	/** one frame of play: keys, the batsman, the bowler and the ball */
	private void play() {
		tick++;
		if ((keysPressed & 0x18000) != 0) {
			setState((byte) 19);
			return;
		}
		leftHeld |= (keysPressed & 0x1000) != 0;
		rightHeld |= (keysPressed & 0x2000) != 0;

		BattingShot b = playerData;
		boolean standing = b.stage == 0 || b.stage == 10 || b.stage == 11;
		if (standing && !shotPlayed && phase != PH_RESULT && (keysPressed & 0x43ff) != 0) {
			int key = 5;
			for (int i = 0; i < 10; i++) {
				if ((keysPressed & (1 << i)) != 0) {
					key = i;
				}
			}
			b.setStage(SHOT_KEYS[key]);
			shotPlayed = true;
			standing = false;
		}
		if (standing && phase != PH_RESULT && (leftHeld || rightHeld)) {
			b.move((byte) (leftHeld ? 0 : 1));
			if (b.stage != 10) {
				b.setStage(10);
			}
		} else if (b.stage == 10) {
			b.setStage(0);
		}
		leftHeld &= (keysReleased & 0x1000) == 0;
		rightHeld &= (keysReleased & 0x2000) == 0;
		b.update();
		if (b.stage == 0 && b.finished) {
			b.setStage(0);
		}

		phaseTime++;
		switch (phase) {
			case PH_RUNUP:
				if (phaseTime >= RUNUP_FRAMES) {
					bowl();
					phase = PH_FLIGHT;
					phaseTime = 0;
				}
				break;

			case PH_FLIGHT:
				ballData.update();
				int d = MenuScreen.selectedMode;
				if (d > 0 && tick % (4 - d) == 0) {
					ballData.update();
				}
				if (ballData.arrived()) {
					int outcome = judge();
					scoreBall(outcome);
					afterX = ballData.getX();
					afterY = ballData.getY();
					if (batHit) {
						SoundManager.play(1, 1);
						afterDX = HIT_DX[b.stage] * (outcome >= 4 ? 2 : 1);
						afterDY = HIT_DY[b.stage] * (outcome >= 4 ? 2 : 1);
					} else {
						afterDX = 0;
						afterDY = outcome == OUT_BOWLED ? 0 : -4;
					}
					ballData.setDelivery(-1);
					phase = PH_RESULT;
					phaseTime = 0;
				}
				break;

			case PH_RESULT:
				afterX += afterDX;
				afterY += afterDY;
				if (phaseTime >= RESULT_FRAMES) {
					if (inningsOver()) {
						endInnings();
					} else {
						startBall();
					}
				}
				break;
		}
	}

	public final void paint(Graphics g) {
		int w = MenuScreen.screenWidth;
		int h = MenuScreen.screenHeight;
		g.setClip(0, 0, w, h);
		g.setFont(MenuLayout.menuFont);
		if (state == 20 || state == 26 || playerData == null || pitchImage == null) {
			g.setColor(0x05254E);
			g.fillRect(0, 0, w, h);
			drawText(g, "Loading...", w >> 1, h >> 1, Graphics.HCENTER | Graphics.TOP);
			return;
		}
		g.drawImage(pitchImage, 0, 0, Graphics.LEFT | Graphics.TOP);

		g.translate(0, FIELD_Y);
		drawStumps(g, GROUND, phase == PH_RESULT && lastOutcome == OUT_BOWLED);
		playerData.draw(g);
		drawBall(g);
		drawFigure(g, STUMP_X - 30, RELEASE_Y + 8, 0xFFFFFF, 0x202020);
		drawStumps(g, RELEASE_Y + 8, false);
		int by = RELEASE_Y + 8;
		if (phase == PH_RUNUP) {
			by += (RUNUP_FRAMES - phaseTime) * 3;
		}
		drawFigure(g, STUMP_X + 14 * bowlerSide, by, 0x1565C0, 0xFFFFFF);
		g.translate(0, -FIELD_Y);

		drawHud(g, w);
		if (phase == PH_RESULT && message != null && state == 18) {
			drawText(g, message, w >> 1, 190, Graphics.HCENTER | Graphics.TOP);
			if (ballsBowled % 6 == 0 && !inningsOver()) {
				drawText(g, "END OF OVER " + ballsBowled / 6, w >> 1, 206, Graphics.HCENTER | Graphics.TOP);
			}
		}
		if (state == 19) {
			drawPanel(g, w, "PAUSED", null, null);
			drawSoftKeys(g, w, h, "resume", "menu");
		} else if (state == 21) {
			String result;
			if (MenuScreen.selectionMode == 0) {
				result = "INNINGS OVER";
			} else if (chaseWon()) {
				result = "YOU WON!";
			} else {
				result = "YOU LOST";
			}
			String total = board.score + "/" + board.wickets + " (" + overs(ballsBowled) + " OVERS)";
			String extra = null;
			if (MenuScreen.selectionMode == 0) {
				extra = newHighScore ? "NEW HIGH SCORE!" : "THEY NEED " + (board.score + 1);
			}
			drawPanel(g, w, result, total, extra);
			drawSoftKeys(g, w, h, "next", null);
		} else {
			drawSoftKeys(g, w, h, "pause", null);
		}
	}

	private void drawHud(Graphics g, int w) {
		g.setColor(0x05254E);
		g.fillRect(0, 0, w, 36);
		drawText(g, "SCORE " + board.score + "/" + board.wickets, 4, 3, Graphics.LEFT | Graphics.TOP);
		drawText(g, "OVERS " + overs(ballsBowled) + "/" + totalBalls / 6, w - 4, 3, Graphics.RIGHT | Graphics.TOP);
		if (target > 0) {
			int need = target - board.score;
			drawText(g, "TARGET " + target + "  NEED " + (need > 0 ? need : 0) + " OFF " + (totalBalls - ballsBowled),
					w >> 1, 19, Graphics.HCENTER | Graphics.TOP);
		} else {
			drawText(g, "BALLS LEFT " + (totalBalls - ballsBowled) + "  HIGH SCORE " + MenuScreen.highScore,
					w >> 1, 19, Graphics.HCENTER | Graphics.TOP);
		}
	}

	private void drawBall(Graphics g) {
		if (ballData.inFlight()) {
			int f = Math.min(ballData.frame, Ball.FLIGHT_FRAMES);
			int ground = ballData.startY + (ballData.endY - ballData.startY) * f / Ball.FLIGHT_FRAMES;
			g.setColor(0x1B3B1B);
			g.fillArc(ballData.getX() - 2, ground - 1, 5, 3, 0, 360);
			g.setColor(0xB71C1C);
			g.fillArc(ballData.getX() - 3, ballData.getY() - 3, 6, 6, 0, 360);
		} else if (phase == PH_RESULT) {
			g.setColor(0xB71C1C);
			g.fillArc(afterX - 3, afterY - 3, 6, 6, 0, 360);
		}
	}

	private void drawStumps(Graphics g, int y, boolean broken) {
		g.setColor(0xF5DEB3);
		for (int i = -1; i <= 1; i++) {
			int x = STUMP_X + i * 5;
			g.drawLine(x, y, broken ? x + i * 8 : x, y - STUMP_HEIGHT);
		}
		if (!broken) {
			g.drawLine(STUMP_X - 6, y - STUMP_HEIGHT, STUMP_X + 6, y - STUMP_HEIGHT);
		}
	}

	private static void drawFigure(Graphics g, int x, int y, int shirt, int trousers) {
		g.setColor(trousers);
		g.fillRect(x - 5, y - 18, 10, 18);
		g.setColor(shirt);
		g.fillRect(x - 6, y - 36, 12, 18);
		g.setColor(0xD7A27B);
		g.fillArc(x - 5, y - 46, 10, 10, 0, 360);
	}

	private void drawPanel(Graphics g, int w, String title, String line, String line2) {
		g.setColor(0x00608D);
		g.fillRect(25, 120, w - 50, 80);
		g.setColor(0x000000);
		g.drawRect(25, 120, w - 50, 80);
		drawText(g, title, w >> 1, 130, Graphics.HCENTER | Graphics.TOP);
		if (line != null) {
			drawText(g, line, w >> 1, 152, Graphics.HCENTER | Graphics.TOP);
		}
		if (line2 != null) {
			drawText(g, line2, w >> 1, 172, Graphics.HCENTER | Graphics.TOP);
		}
	}

	private void drawSoftKeys(Graphics g, int w, int h, String left, String right) {
		if (left != null) {
			drawText(g, left, 3, h - 16, Graphics.LEFT | Graphics.TOP);
		}
		if (right != null) {
			drawText(g, right, w - 3, h - 16, Graphics.RIGHT | Graphics.TOP);
		}
	}

	private void drawText(Graphics g, String text, int x, int y, int anchor) {
		if (fontData != null) {
			fontData.drawString(g, text, x, y, anchor);
		} else {
			g.setColor(0xFFFFFF);
			g.drawString(text, x, y, anchor);
		}
	}

	static String overs(int balls) {
		return balls / 6 + "." + balls % 6;
	}

	public final synchronized void keyPressed(int keyCode) {
		pendingPressed |= MenuScreen.keyBit(canvas, keyCode);
	}

	public final synchronized void keyReleased(int keyCode) {
		pendingReleased |= MenuScreen.keyBit(canvas, keyCode);
	}
}
