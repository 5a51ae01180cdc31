package com.lm.billing;

public class SmsPrice {

    public final String number;
    public final float pricePerSms;
    public final int smsCount;
    public final float price;
    public final String currency;
    public final String keyword;

    public SmsPrice(CsvTokenizer tok) {
        number = tok.nextToken();
        pricePerSms = Float.parseFloat(tok.nextToken());
        smsCount = Integer.parseInt(tok.nextToken());
        price = Float.parseFloat(tok.nextToken());
        currency = tok.nextToken();
        keyword = tok.nextToken();
    }
}
