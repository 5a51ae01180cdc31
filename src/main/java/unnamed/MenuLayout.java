package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuLayout {

	static Font menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

	private static Random random = new Random();

	/** the lines of text that fit in width; '^' forces a line break */
	public static Vector wrap(String text, int width, Font font) {
		return wrap(text, width, font, null);
	}

	/** wraps with the lcdui font, or with the bitmap font when font is null */
	static Vector wrap(String text, int width, Font font, BitmapFont bitmapFont) {
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		int length = text.length();
		int start = 0;
		while (start <= length) {
			int end = start;
			while (end < length && text.charAt(end) != ' ' && text.charAt(end) != '^') {
				end++;
			}
			if (end > start) {
				String word = text.substring(start, end);
				String joined = line.length() == 0 ? word : line.toString() + " " + word;
				int w = font != null ? font.stringWidth(joined) : bitmapFont.stringWidth(joined);
				if (line.length() > 0 && w > width) {
					lines.addElement(line.toString());
					joined = word;
				}
				line.setLength(0);
				line.append(joined);
			}
			if (end < length && text.charAt(end) == '^') {
				lines.addElement(line.toString());
				line.setLength(0);
			}
			start = end + 1;
		}
		if (line.length() > 0) {
			lines.addElement(line.toString());
		}
		return lines;
	}

	public static void drawWrapped(Graphics g, Vector lines, int maxLines, int lineHeight, int x, int y, int anchor, int first, Font font) {
		g.setFont(font);
		for (int i = first; i < lines.size() && i < first + maxLines; i++) {
			g.drawString((String) lines.elementAt(i), x, y + (i - first) * lineHeight, anchor);
		}
	}

	/** a random number from min up to max (max itself only when inclusive) */
	public static int randomRange(int min, int max, boolean inclusive) {
		return min + random.nextInt(max - min + (inclusive ? 1 : 0));
	}

	public static Image loadImage(String path) throws IOException {
		if (Resources.cache == null) {
			Resources.cache = new Hashtable();
		}
		Image image = (Image) Resources.cache.get(path);
		if (image == null) {
			image = Image.createImage(path);
			Resources.cache.put(path, image);
		}
		return image;
	}

	/** the bytes of a resource */
	static byte[] readResource(String path) throws IOException {
		InputStream in = MenuLayout.class.getResourceAsStream(path);
		if (in == null) {
			throw new IOException(path);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** the non-empty lines of a text resource */
	static Vector readLines(String path) throws IOException {
		byte[] data = readResource(path);
		Vector lines = new Vector();
		StringBuffer line = new StringBuffer();
		for (int i = 0; i <= data.length; i++) {
			if (i == data.length || data[i] == '\n' || data[i] == '\r') {
				if (line.length() > 0) {
					lines.addElement(line.toString());
				}
				line.setLength(0);
			} else {
				line.append((char) data[i]);
			}
		}
		return lines;
	}
}
