/*
 * Parses one pricing rule from the current tokenizer line: first either the UNIVERSAL marker,
 * which leaves names null, or a comma-separated name list, then price, currency and currency text
 * triples until the line has no tokens left.
 */
package com.lm.billing;

import java.util.Vector;

public class ChannelRule {

    public final static char SEPARATOR = ',';
    public final static String UNIVERSAL_VALUE = "UNIVERSAL";

    public final String[] names;
    public final boolean universal;
    public final PriceOption[] prices;

    public ChannelRule(CsvTokenizer tok) {

        // a UNIVERSAL rule carries no name list
        if (UNIVERSAL_VALUE.equals(tok.readToken())) {
            tok.nextToken();
            universal = true;
            names = null;
        } else {
            universal = false;
            // comma-separated names
            CsvTokenizer myTok = new CsvTokenizer(tok.nextToken(), SEPARATOR);
            Vector tmpVector = new Vector();
            if (myTok.nextLine()) {
                while (myTok.hasToken()) {
                    tmpVector.addElement(myTok.nextToken());
                }
            }
            names = new String[tmpVector.size()];
            tmpVector.copyInto(names);
        }

        Vector tmpVector = new Vector();
        while (tok.hasToken()) {
            tmpVector.addElement(new PriceOption(tok));
        }
        prices = new PriceOption[tmpVector.size()];
        tmpVector.copyInto(prices);


    }
}
