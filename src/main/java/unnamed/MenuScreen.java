package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class MenuScreen {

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

	protected MenuScreen(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public static void setSize(int w, int h) {
		screenWidth = w;
		screenHeight = h;
	}

	static void startGameMusic() {
	}

	public final void keyPressed(int keyCode) {
	}

	public final void keyReleased(int keyCode) {
	}

	final void processInput() {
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
