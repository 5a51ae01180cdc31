package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The frames of an image resource: one PNG, or several PNG files back to back (frame n is
 * the n-th PNG, each ending with its IEND chunk), recoloured from one palette to another.
 */
public final class ImageLoader {

	private byte[] data;
	private int[] offsets;
	private int[] from;
	private int[] to;
	private boolean opaque;

	public final void load(String path) {
		try {
			data = MenuLayout.readResource(path);
		} catch (IOException e) {
			throw new RuntimeException(path);
		}
		int count = 0;
		int[] starts = new int[data.length / 57 + 2]; // a PNG takes at least 57 bytes
		int pos = 0;
		while (pos + 8 < data.length) {
			starts[count++] = pos;
			pos += 8;
			boolean end = false;
			while (!end) {
				int length = ((data[pos] & 0xff) << 24) | ((data[pos + 1] & 0xff) << 16) | ((data[pos + 2] & 0xff) << 8)
						| (data[pos + 3] & 0xff);
				end = data[pos + 4] == 'I' && data[pos + 5] == 'E' && data[pos + 6] == 'N' && data[pos + 7] == 'D';
				pos += 12 + length;
			}
		}
		starts[count] = pos;
		offsets = starts;
		from = null;
		to = null;
	}

	/**
	 * Recolours the frames getImage returns: pixels whose RGB is exactly from[k] become
	 * to[k]. opaque false keeps the frames' transparency; true makes them opaque.
	 */
	public final void prepare(int[] from, int[] to, boolean opaque) {
		this.from = from;
		this.to = to;
		this.opaque = opaque;
	}

	public final Image getImage(int frame) {
		Image image = Image.createImage(data, offsets[frame], offsets[frame + 1] - offsets[frame]);
		if (from == null) {
			return image;
		}
		int w = image.getWidth();
		int h = image.getHeight();
		int[] rgb = new int[w * h];
		image.getRGB(rgb, 0, w, 0, 0, w, h);
		for (int i = 0; i < rgb.length; i++) {
			int color = rgb[i] & 0xffffff;
			for (int k = 0; k < from.length; k++) {
				if (color == from[k]) {
					rgb[i] = (rgb[i] & 0xff000000) | to[k];
					break;
				}
			}
		}
		return Image.createRGBImage(rgb, w, h, !opaque);
	}
}
