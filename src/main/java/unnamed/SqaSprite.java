package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SqaSprite {

	public SqaSprite(String path) {
	}

	public final void drawFrame(Graphics g, int frame, int x, int y, int anchor) {
	}
}
