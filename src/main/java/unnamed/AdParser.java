package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Reads an advert: items until the end, each a type byte then its data:
 * 1 a text (UTF, as DataOutput.writeUTF), 2 an image (int length, then the PNG bytes),
 * 3 an ad network view (UTF: the view's address).
 */
public final class AdParser {

	public final Vector parse(InputStream in) {
		Vector content = new Vector();
		DataInputStream data = new DataInputStream(in);
		try {
			int type;
			while ((type = data.read()) != -1) {
				if (type == 1) {
					content.addElement(data.readUTF());
				} else if (type == 2) {
					byte[] png = new byte[data.readInt()];
					data.readFully(png);
					content.addElement(Image.createImage(png, 0, png.length));
				} else if (type == 3) {
					content.addElement(new AdView(data.readUTF()));
				} else {
					break;
				}
			}
		} catch (Exception e) {
			System.out.println("Error in AdParser.parse = " + e);
		}
		return content;
	}
}
