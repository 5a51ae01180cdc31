package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite sheet. A path ending in .png is one frame, the whole image. Otherwise the path
 * is an .sqa frame table, plain text: the image's path on the first line, then one line
 * "x y w h" a frame.
 */
public final class SqaSprite {

	private SpriteData data;
	private Image image;

	public SqaSprite(String path) {
		if (path.charAt(0) != '/') {
			path = "/" + path;
		}
		if (Resources.sprites == null) {
			Resources.sprites = new Hashtable();
		}
		SqaSprite loaded = (SqaSprite) Resources.sprites.get(path);
		if (loaded != null) {
			data = loaded.data;
			image = loaded.image;
			return;
		}
		data = new SpriteData(true);
		try {
			if (path.endsWith(".png")) {
				image = MenuLayout.loadImage(path);
				data.frameX = new short[] {0};
				data.frameY = new short[] {0};
				data.spriteWidth = new short[] {(short) image.getWidth()};
				data.spriteHeight = new short[] {(short) image.getHeight()};
			} else {
				Vector lines = MenuLayout.readLines(path);
				image = MenuLayout.loadImage((String) lines.elementAt(0));
				int count = lines.size() - 1;
				data.frameX = new short[count];
				data.frameY = new short[count];
				data.spriteWidth = new short[count];
				data.spriteHeight = new short[count];
				for (int i = 0; i < count; i++) {
					String line = (String) lines.elementAt(i + 1);
					int[] values = new int[4];
					int start = 0;
					for (int k = 0; k < 4; k++) {
						int end = line.indexOf(' ', start);
						if (end < 0) {
							end = line.length();
						}
						values[k] = Integer.parseInt(line.substring(start, end).trim());
						start = end + 1;
					}
					data.frameX[i] = (short) values[0];
					data.frameY[i] = (short) values[1];
					data.spriteWidth[i] = (short) values[2];
					data.spriteHeight[i] = (short) values[3];
				}
			}
		} catch (IOException e) {
			throw new RuntimeException(path);
		}
		Resources.sprites.put(path, this);
	}

	public final void drawFrame(Graphics g, int frame, int x, int y, int anchor) {
		g.drawRegion(image, data.frameX[frame], data.frameY[frame], data.spriteWidth[frame], data.spriteHeight[frame],
				javax.microedition.lcdui.game.Sprite.TRANS_NONE, x, y, anchor);
	}
}
