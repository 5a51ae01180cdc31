package unnamed;

import java.util.Hashtable;

/**
 * Loaded resources by path: images (MenuLayout.loadImage), sprite sheets (SqaSprite) and
 * font maps (BitmapFont). GameCanvas drops them by setting the tables to null; the loaders
 * make new tables when they find none.
 */
public final class Resources {

	static Hashtable cache;
	static Hashtable sprites;
	static Hashtable fonts;
}
