package unnamed;

import java.util.Hashtable;

public final class Resources {

	static Hashtable cache;
	static Hashtable sprites;
	static Hashtable fonts;
}
