package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A font drawn from a glyph sheet: one row of equal-width cells, as wide as the sheet
 * divided by the number of characters and as high as the sheet. The map file's first line
 * holds the characters in sheet order; any other character (the space too) advances
 * spaceWidth pixels.
 */
public final class BitmapFont {

	private Image image;
	private String chars;
	private int cellWidth;
	private int height;
	private int spaceWidth;

	public BitmapFont(Image image, String mapPath, int spaceWidth) {
		this.image = image;
		this.spaceWidth = spaceWidth;
		if (Resources.fonts == null) {
			Resources.fonts = new Hashtable();
		}
		chars = (String) Resources.fonts.get(mapPath);
		if (chars == null) {
			try {
				chars = (String) MenuLayout.readLines(mapPath).elementAt(0);
			} catch (IOException e) {
				throw new RuntimeException(mapPath);
			}
			Resources.fonts.put(mapPath, chars);
		}
		cellWidth = image.getWidth() / chars.length();
		height = image.getHeight();
	}

	public final void drawString(Graphics g, String text, int x, int y, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= stringWidth(text) >> 1;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= stringWidth(text);
		}
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= height >> 1;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= height;
		}
		for (int i = 0; i < text.length(); i++) {
			int index = chars.indexOf(text.charAt(i));
			if (index < 0) {
				x += spaceWidth;
			} else {
				g.drawRegion(image, index * cellWidth, 0, cellWidth, height, javax.microedition.lcdui.game.Sprite.TRANS_NONE, x, y,
						Graphics.LEFT | Graphics.TOP);
				x += cellWidth;
			}
		}
	}

	public final int stringWidth(String text) {
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			width += chars.indexOf(text.charAt(i)) < 0 ? spaceWidth : cellWidth;
		}
		return width;
	}

	/** the lines of text that fit in width; '^' forces a line break */
	public static Vector wrap(BitmapFont font, String text, int width) {
		return MenuLayout.wrap(text, width, null, font);
	}

	public static void drawList(Graphics g, BitmapFont font, Vector lines, int maxLines, int lineHeight, int x, int y, int anchor, int first) {
		for (int i = first; i < lines.size() && i < first + maxLines; i++) {
			font.drawString(g, (String) lines.elementAt(i), x, y + (i - first) * lineHeight, anchor);
		}
	}
}
