/*
 * Parses one SMS price group from a tokenizer line: the first token is split on commas into names,
 * and the remaining tokens are consumed by SmsPrice entries until the line has none left.
 */
package com.lm.billing;

import java.util.Vector;

public class SmsPriceGroup {
    public final static char SEPARATOR = ',';

    public final String[] names;
    public final SmsPrice[] prices;
    
    public SmsPriceGroup(CsvTokenizer tok) {     
        // first token holds the comma-separated names
        CsvTokenizer myTok = new CsvTokenizer(tok.nextToken(), SEPARATOR);
        Vector tmpVector = new Vector();
        if (myTok.nextLine()) {
            while(myTok.hasToken()) {
                tmpVector.addElement(myTok.nextToken());
            }
        }
        names = new String[tmpVector.size()];
        tmpVector.copyInto(names);
        
        tmpVector = new Vector();
        while (tok.hasToken()) {
            tmpVector.addElement(new SmsPrice(tok));
        }        
        prices = new SmsPrice[tmpVector.size()];
        tmpVector.copyInto(prices);    
    }
    
}
