/*
 * Builds a parse error message from the tokenizer's line number and up to ten characters of text
 * around its position, clamped to the bounds of the text.
 */
package com.lm.billing;

public class ParseException extends RuntimeException {

    public ParseException(CsvTokenizer tok, String message) {
        super("Parse error at line " + tok.lineNumber + ", around \"" + tok.text.substring(Math.max(0, tok.position - 5), Math.min(tok.text.length(), tok.position + 5)) + "\". " + message);
    }
}
