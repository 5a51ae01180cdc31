package com.lm.billing;

public class PriceOption {

    public final float weight;
    public final String name;
    public final String value;

    public PriceOption(CsvTokenizer tok) {
        weight = Float.parseFloat(tok.nextToken());
        name = tok.nextToken();
        value = tok.nextToken();
    }
}
