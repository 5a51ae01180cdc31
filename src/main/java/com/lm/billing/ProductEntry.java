package com.lm.billing;

public class ProductEntry {

    public final String name;
    public final float ratio;
    public final int count;
    public final float weight;
    public final String label;
    public final String value;

    public ProductEntry(CsvTokenizer tok) {
        name = tok.nextToken();
        ratio = Float.parseFloat(tok.nextToken());
        count = Integer.parseInt(tok.nextToken());
        weight = Float.parseFloat(tok.nextToken());
        label = tok.nextToken();
        value = tok.nextToken();
    }
}
