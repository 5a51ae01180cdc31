/*
 * Reads one price from three consecutive tokens: the price parsed as a float, then the currency
 * and the currency text.
 */
package com.lm.billing;

public class PriceOption {

    public final float price;
    public final String currency;
    public final String currencyText;

    public PriceOption(CsvTokenizer tok) {
        price = Float.parseFloat(tok.nextToken());
        currency = tok.nextToken();
        currencyText = tok.nextToken();
    }
}
