package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {

	static byte state;
	static Image[] shadowData;
	static Image[] trailData;
	static int inningsTotal;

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

	public GameScreen(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public final void setState(byte newState) {
		state = newState;
	}

	public final void update() {
	}

	public final void paint(Graphics g) {
	}

	public final void keyPressed(int keyCode) {
	}

	public final void keyReleased(int keyCode) {
	}
}
