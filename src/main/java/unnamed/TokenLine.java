/*
 * Splits "text^number^" entries into the text before the first caret and a byte from between the
 * two carets.
 */
package unnamed;

public final class TokenLine {

	StringBuffer text;
	byte value;

	public TokenLine (String entry) {
		text = new StringBuffer (entry.substring (0, entry.indexOf ('^')));
		String line = entry.substring (entry.indexOf ('^') + 1, entry.length ());
		value = Byte.parseByte (line.substring (0, line.indexOf ('^')));
	}

}
