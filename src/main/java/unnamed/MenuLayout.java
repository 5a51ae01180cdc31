package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuLayout {

	static Font menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	public static Vector wrap(String text, int width, Font font) {
		return new Vector();
	}

	public static void drawWrapped(Graphics g, Vector lines, int maxLines, int lineHeight, int x, int y, int anchor, int first, Font font) {
	}

	public static int randomRange(int min, int max, boolean inclusive) {
		return min;
	}

	public static Image loadImage(String path) throws java.io.IOException {
		return Image.createImage(path);
	}
}
