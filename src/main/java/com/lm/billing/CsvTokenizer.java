package com.lm.billing;

/**
 * CsvTokenizer is a tokenizer (lexer) for separated values. It uses the semi
 * colon as default, unless another character is supplied as a
 * constructor argument.
 *
 * Choose a separation character that is unlikely to be used in the tokens.
 *
 */
public class CsvTokenizer {
    /**
     * The text being tokenized
     */
    String text;
    int position;
    int lineNumber;
    private char separator;

    /**
     * Create a new CsvTokenizer with the specified text and separation token
     * @param text The text to tokenize
     * @param separator The separation character
     */
    public CsvTokenizer(String text, char separator) {
        this.text = text;
        // A position of -1 means before the first line, so hasToken is false until nextLine has
        // been called once.
        this.position = -1;
        this.lineNumber = -1;

        this.separator = separator;
    }

    /**
     * Create a new CsvTokenizer with the specified text and the default
     * separation token, which is the semi colon
     * @param text The text to tokenize
     */
    public CsvTokenizer(String text) {
        this(text, ';');
    }

    /**
     * Is there a newline character at the position
     */
    private boolean isNewlineAt(int position) {
        if (position < text.length()) {
            char c = text.charAt(position);
            return (c == '\n' || c == '\r');
        }
        return false;
    }

    /**
     * Is the position past the end of the text or at a newline character
     */
    private boolean isEndOrNewline(int position) {
        if (position < text.length()) {
            return isNewlineAt(position);
        }
        return true;
    }

    /**
     * Is the position past the end of the text
     */
    private boolean isAtEnd(int position) {
        if (position >= text.length()) {
            return true;
        }
        return false;
    }

    /**
     * Read the next token
     * @return The token read, or null if no more tokens
     */
    public String readToken() {
        if (this.hasToken()) {
            int oldPosition = this.position;
            int newPosition = this.position;

            // A token ends at the separator, a newline or the end of the text. A separator at the
            // position gives an empty token, so "a;;b" yields "a", "" and "b". A trailing
            // separator, as in "a;", yields no empty last token.
            while (newPosition < this.text.length()
                    && text.charAt(newPosition) != this.separator
                    && text.charAt(newPosition) != '\n'
                    && text.charAt(newPosition) != '\r') {
                newPosition++;
            }

            return text.substring(oldPosition, newPosition);
        } else {
            return null;
        }
    }

    /**
     * Move to the next token. If there are no more tokens, an exception is
     * thrown.
     * @return The token read
     */
    public String nextToken() {
        String token;

        if ((token = this.readToken()) != null) {
            // Only the token and one following separator are consumed. A newline is left in place
            // for nextLine.
            this.position += token.length();
            if (this.position < text.length()
                    && text.charAt(position) == this.separator) {
                this.position++;      // Skip the separator
            }

            return token;
        } else {
            throw new ParseException(this, "Expected a token");
        }

    }

    /**
     * Does this line have tokens left
     * @return True if there are tokens left, false otherwise
     */
    public boolean hasToken() {
        return (isValidPosition() && !isEndOrNewline(position));
    }

    /**
     * Is this position valid for the current text
     * @return True if the position is valid
     */
    public boolean isValidPosition() {
        if (position < 0 || position >= text.length()) {
            return false;
        }
        if (isAtEnd(this.position)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Move to the next line
     * @return True if moved to a next line, false at the end of the text
     */
    public boolean nextLine() {
        // The first call only moves to the first character and returns true, even for empty text.
        if (position == -1) {
            position++;     // Go to the first character
            this.lineNumber = 0;

            return true;
        }

        // Skips whatever is left of the current line.
        while (this.hasToken()) {
            nextToken();
        }

        if (this.isAtEnd(this.position)) {
            return false;
        } else if (this.isEndOrNewline(this.position)) {
            // Consumes every consecutive '\r' and '\n', so "\r\n" and blank lines count as one
            // step. For example, "a\r\n\r\nb" moves lineNumber from 0 to 1.
            while (this.isNewlineAt(this.position)) {
                this.position++;
            }

            this.lineNumber++;
            return true;
        } else {
            throw new IllegalStateException(
                    "No tokens, but neither end of line or end of file!");
        }
    }
}
