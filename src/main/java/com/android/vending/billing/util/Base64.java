package com.android.vending.billing.util;

/**
 * Base64 as the billing service uses it for keys and signatures.
 */
public class Base64 {
    public static byte[] decode(String s) {
        return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
    }
}
