package com.lm.billing;

public class Base64 {

    public static byte[] decode(String data) {
        return new byte[0];
    }
}
