package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ExitScreen {

	public static void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, MenuScreen.screenWidth, MenuScreen.screenHeight);
	}
}
