package unnamed;

import java.io.InputStream;
import java.util.Vector;

public final class AdParser {

	public final Vector parse(InputStream in) {
		return new Vector();
	}
}
