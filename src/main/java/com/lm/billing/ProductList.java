package com.lm.billing;

import java.util.Vector;

public class ProductList {
    public final static char SEPARATOR = ',';

    public final String[] names;
    public final ProductEntry[] entries;
    
    public ProductList(CsvTokenizer tok) {     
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
            tmpVector.addElement(new ProductEntry(tok));
        }        
        entries = new ProductEntry[tmpVector.size()];
        tmpVector.copyInto(entries);    
    }
    
}
