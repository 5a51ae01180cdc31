package com.lm.billing;

public class ParseException extends RuntimeException {

    public ParseException(CsvTokenizer tok, String message) {
        super("Parse error at line " + CsvTokenizer.getLineNumber(tok) + ", around \"" + CsvTokenizer.getText(tok).substring(Math.max(0, CsvTokenizer.getPosition(tok) - 5), Math.min(CsvTokenizer.getText(tok).length(), CsvTokenizer.getPosition(tok) + 5)) + "\". " + message);
    }
}
