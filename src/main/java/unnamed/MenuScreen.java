package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public abstract class MenuScreen {

	/** RMS stores: the settings (volume, vibration, high score) and the saved match */
	static final String SETTINGS_STORE = "CricketSettings";
	static final String MATCH_STORE = "CricketMatch";

	static int screenWidth;
	static int screenHeight;
	static byte state;
	static byte previousState;
	static int subState;

	static String[][] menuTexts = {
		{"back", "", "yes", "no", "skip", "back", "Enable sound?", "Quit game?", "Loading...", "", "", "Sound",
			"Vibration", "", "", "Start a new game? The saved game will be lost.", "", "OFF", "ON"},
		{"Play", "Features", "Options", "Help", "About", "Quit"},
		{"Quick Match", "Challenge"},
		{"", "Quick matches of 5, 10 or 20 overs against the computer.",
			"A cricket game.^Move: arrows or 2, 4, 6, 8.^Select: fire or 5.^^(c) Draletix",
			"Three challenges: win the chase before the balls or the wickets run out.",
			"Three levels of bowling, and a high score to beat."},
		{"Easy", "Medium", "Hard"},
		{},
		{},
		{"5 Overs", "10 Overs", "20 Overs"},
		{"Last Balls", "Death Overs", "Final Over"}
	};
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
	byte selectedIndex;
	byte menuItemIndex;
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
		SoundManager.play(0, 1);
	}

	/** writes volume, vibration and the high score to SETTINGS_STORE (record 1: int, byte, int) */
	static void saveSettings() {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(SoundManager.getVolume());
			out.writeByte(vibrationOn);
			out.writeInt(highScore);
			byte[] data = bytes.toByteArray();
			RecordStore store = RecordStore.openRecordStore(SETTINGS_STORE, true);
			try {
				if (store.getNumRecords() == 0) {
					store.addRecord(data, 0, data.length);
				} else {
					store.setRecord(1, data, 0, data.length);
				}
			} finally {
				store.closeRecordStore();
			}
		} catch (Exception e) {
			System.out.println("Error in MenuScreen.saveSettings = " + e);
		}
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

	/** the menu background; titled adds the title band, framed a border */
	final void drawPanel(Graphics g, boolean titled, boolean framed) {
		g.setColor(0x05254E);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (titled) {
			g.setColor(0x00608D);
			g.fillRect(0, 20, screenWidth, 20);
		}
		if (framed) {
			g.setColor(0xC3AF43);
			g.drawRect(4, 4, screenWidth - 9, screenHeight - 9);
		}
	}

	/** the soft key labels on a bar at the bottom; null for none */
	final void drawSoftKeys(Graphics g, String left, String right) {
		int h = MenuLayout.menuFont.getHeight() + 4;
		g.setColor(0x000000);
		g.fillRect(0, screenHeight - h, screenWidth, h);
		g.setColor(0xffffff);
		g.setFont(MenuLayout.menuFont);
		if (left != null) {
			g.drawString(left, 3, screenHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
		}
		if (right != null) {
			g.drawString(right, screenWidth - 3, screenHeight - 2, Graphics.RIGHT | Graphics.BOTTOM);
		}
	}

	/** the features page: its text (wrappedLines), page number and the arrows (arrowState 1 left, 2 right pressed) */
	final void drawBackdrop(Graphics g) {
		int lineHeight = MenuLayout.menuFont.getHeight();
		g.setColor(0x00608D);
		g.fillRect(20, 50, screenWidth - 40, screenHeight - 100);
		g.setColor(0xffffff);
		MenuLayout.drawWrapped(g, wrappedLines, (screenHeight - 120) / lineHeight, lineHeight, screenWidth >> 1, 60,
				Graphics.HCENTER | Graphics.TOP, 0, MenuLayout.menuFont);
		g.drawString((menuItemIndex + 1) + "/" + menuItemCount, screenWidth >> 1, screenHeight - 52, Graphics.HCENTER | Graphics.BOTTOM);
		arrowSprite.drawFrame(g, arrowState == 1 ? 2 : 0, 6, screenHeight >> 1, Graphics.LEFT | Graphics.VCENTER);
		arrowSprite.drawFrame(g, arrowState == 2 ? 3 : 1, screenWidth - 6, screenHeight >> 1, Graphics.RIGHT | Graphics.VCENTER);
	}

	/** the highlighted button behind row index of a list of buttons starting at y */
	final void drawHighlight(Graphics g, int index, int y) {
		buttonSprite.drawFrame(g, 1, screenWidth >> 1, y + index * 24, Graphics.HCENTER | Graphics.TOP);
	}

	/** the help page: the instructions sheet */
	final void drawBanner(Graphics g, int y) {
		instructionsSprite.drawFrame(g, 0, screenWidth >> 1, y, Graphics.HCENTER | Graphics.TOP);
	}

	/** after the splash has loaded: the saved settings, and whether a saved match exists */
	final void startMenu() {
		hasSavedGame = 0;
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++) {
			if (MATCH_STORE.equals(stores[i])) {
				hasSavedGame = 1;
			}
		}
		try {
			RecordStore store = RecordStore.openRecordStore(SETTINGS_STORE, false);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
			store.closeRecordStore();
			int volume = in.readInt();
			vibrationOn = in.readByte();
			highScore = in.readInt();
			// the sound question says on or off; the saved volume is the level when on
			if (SoundManager.getVolume() > 0 && volume > 0) {
				SoundManager.setVolume(volume);
			}
		} catch (Exception e) {
			// nothing saved yet
		}
	}

	/** the help page's sheet, loaded when not yet */
	final void startTutorial() {
		if (instructionsSprite == null) {
			instructionsSprite = new SqaSprite("menu/instructions.sqa");
		}
	}

	final void resetHighScore() {
		highScore = 0;
		saveSettings();
	}

	/** drops the saved match */
	final void endGame() {
		try {
			RecordStore.deleteRecordStore(MATCH_STORE);
		} catch (Exception e) {
		}
		hasSavedGame = 0;
	}
}
