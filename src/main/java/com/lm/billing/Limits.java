package com.lm.billing;

public class Limits {

    public final int first;
    public final int second;
    public final int third;
    public final int fourth;
    public final int fifth;

    public Limits(int first, int second, int third, int fourth, int fifth) {
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
        this.fifth = fifth;
    }
}
