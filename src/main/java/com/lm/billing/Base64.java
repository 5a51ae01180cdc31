package com.lm.billing;

import java.io.ByteArrayOutputStream;

/**
 * Decodes Base64 text (the options, the server host and the offers' icons).
 */
public class Base64 {

    private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    public static byte[] decode(String data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int bits = 0;
        int count = 0;
        for (int i = 0; i < data.length(); i++) {
            int value = ALPHABET.indexOf(data.charAt(i));
            //padding and line breaks carry no bits
            if (value < 0) {
                continue;
            }
            bits = ((bits << 6) | value) & 0xffff;
            count += 6;
            if (count >= 8) {
                count -= 8;
                out.write((bits >> count) & 0xff);
            }
        }
        return out.toByteArray();
    }
}
