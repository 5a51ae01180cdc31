package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageLoader {

	public final void load(String path) {
	}

	public final void prepare(int[] from, int[] to, boolean keepAlpha) {
	}

	public final Image getImage(int frame) {
		return null;
	}
}
