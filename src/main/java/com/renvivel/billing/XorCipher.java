/*
 * Decodes Base64 text and XORs it with a repeating key, returning a String in the platform default
 * charset.
 */
package com.renvivel.billing;

import android.util.Log;

public class XorCipher
{

    public static String secret = "YOUR_XOR_KEY";

    public static String decrypt(String cipherText, String key)
    {
        byte[] cipher = decodeBase64(cipherText);
        byte[] secret = key.getBytes();
        return new String(xor(cipher, secret));
    }

    // XOR cipher Logic
    private static byte[] xor(byte[] data, byte[] key)
    {
        byte[] output = new byte[data.length];
        for (int i = 0; i < data.length; i++)
        {
            // The key repeats cyclically: with a 3-byte key, data byte 4 uses key byte 1.
            output[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return output;
    }

    private static byte[] decodeBase64(String data)
    {
        byte[] decode = null;

        try
        {
            decode = com.android.vending.billing.util.Base64.decode(data);
        }
        catch (Exception e)
        {
            Log.e("base64Decode", "e = " + e);
        }

        return decode;

    }
}
