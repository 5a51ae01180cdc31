package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ExitScreen {

	public static void paint(Graphics g) {
	}
}
