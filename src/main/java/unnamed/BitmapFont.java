package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

	public BitmapFont(Image image, String mapPath, int spaceWidth) {
	}

	public final void drawString(Graphics g, String text, int x, int y, int anchor) {
	}

	public final int stringWidth(String text) {
		return 0;
	}

	public static Vector wrap(BitmapFont font, String text, int width) {
		return new Vector();
	}

	public static void drawList(Graphics g, BitmapFont font, Vector lines, int maxLines, int lineHeight, int x, int y, int anchor, int first) {
	}
}
