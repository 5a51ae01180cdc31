package com.lm.billing;

public class PaymentResponse {

    public final int responseCode;
    public final int errorCode;
    public final int amount;
    public final int rate;
    public final int tax;

    public PaymentResponse(int responseCode, int errorCode, int amount, int rate, int tax) {
        this.responseCode = responseCode;
        this.errorCode = errorCode;
        this.amount = amount;
        this.rate = rate;
        this.tax = tax;
    }
}
