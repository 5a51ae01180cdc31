package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class MenuScreen {

	/** RMS stores: the settings (volume, vibration, high score) and the saved match */
	static final String SETTINGS_STORE = "CricketSettings";
	static final String MATCH_STORE = "CricketMatch";

	static int screenWidth;
	static int screenHeight;
	static byte state;
	static byte previousState;
	static int subState;

	static String[][] menuTexts;
	static int[][] matchSetup = new int[3][7];
	static int selectedMode;
	static int selectionMode;
	static int selectedRow;
	static int overCount = 5;
	static int hasSavedGame;
	static byte vibrationOn = 1;
	static int highScore;
	static BitmapFont font;
	static BitmapFont altFont;

	GameCanvas canvas;
	String[] menuItems;
	int selectedIndex;
	int menuItemIndex;
	int menuItemCount;
	Vector wrappedLines;
	int arrowState;
	Image splashImage;
	Image stanceImage;
	Image overlayImage;
	SqaSprite arrowSprite;
	SqaSprite teamLogosSprite;
	SqaSprite buttonSprite;
	SqaSprite instructionsSprite;
	int bandHeight;
	int rowHeight = 14;
	int frameTick;
	AdRequest adRequest;
	Vector adContent;
	volatile boolean loaded;
	int keysPressed;
	int keysReleased;
	private int pendingPressed;
	private int pendingReleased;

	protected MenuScreen(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public static void setSize(int w, int h) {
		screenWidth = w;
		screenHeight = h;
	}

	static void startGameMusic() {
	}

	/** writes volume, vibration and the high score to SETTINGS_STORE */
	static void saveSettings() {
	}

	/**
	 * The input bit of a key: bit n (0..9) KEY_NUMn, 10 UP, 11 DOWN, 12 LEFT, 13 RIGHT,
	 * 14 FIRE, 15 left soft key, 16 right soft key, 17 '*', 18 '#'.
	 */
	static int keyBit(Canvas canvas, int keyCode) {
		if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9) {
			return 1 << (keyCode - Canvas.KEY_NUM0);
		}
		switch (keyCode) {
			case Canvas.KEY_STAR:
				return 1 << 17;
			case Canvas.KEY_POUND:
				return 1 << 18;
			case -6:
				return 1 << 15;
			case -7:
				return 1 << 16;
		}
		int action = 0;
		try {
			action = canvas.getGameAction(keyCode);
		} catch (Exception e) {
		}
		switch (action) {
			case Canvas.UP:
				return 1 << 10;
			case Canvas.DOWN:
				return 1 << 11;
			case Canvas.LEFT:
				return 1 << 12;
			case Canvas.RIGHT:
				return 1 << 13;
			case Canvas.FIRE:
				return 1 << 14;
		}
		return 0;
	}

	public final synchronized void keyPressed(int keyCode) {
		pendingPressed |= keyBit(canvas, keyCode);
	}

	public final synchronized void keyReleased(int keyCode) {
		pendingReleased |= keyBit(canvas, keyCode);
	}

	/** takes the keys pressed and released since the last frame */
	final synchronized void processInput() {
		keysPressed = pendingPressed;
		keysReleased = pendingReleased;
		pendingPressed = 0;
		pendingReleased = 0;
	}

	final void drawPanel(Graphics g, boolean titled, boolean framed) {
	}

	final void drawSoftKeys(Graphics g, String left, String right) {
	}

	final void drawBackdrop(Graphics g) {
	}

	final void drawHighlight(Graphics g, int index, int y) {
	}

	final void drawBanner(Graphics g, int y) {
	}

	final void startMenu() {
	}

	final void startTutorial() {
	}

	final void resetHighScore() {
	}

	final void endGame() {
	}
}
