package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BowlingScreen {

	static byte state;

	GameCanvas canvas;

	public BowlingScreen(GameCanvas canvas) {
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
