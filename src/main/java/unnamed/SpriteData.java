/*
 * Holds parallel per-sprite arrays of frame positions, sizes, source rectangles and palette
 * indices, plus a loaded flag.
 */
package unnamed;

import java.util.Vector;

public final class SpriteData {

	public short frameX[], frameY[], spriteWidth[], spriteHeight[];
	public int pixelOffsets[];
	public int sourceX[], sourceY[], sourceW[];
	public short paletteIndex[];
	short paletteData[];
	boolean loaded;
	Vector entries = new Vector ();

	protected SpriteData(boolean flag) {
		loaded = flag;
	}

}
