package com.torletro.beautycircle.utility;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs a claim of the credit service, so that the server sees that the id, time and group of the
 * claim belong together.
 */
public class SignatureUtils {

    /**
     * The hex SHA-256 of "id|timeStamp|groupId".
     */
    public static String sign(String id, long timeStamp, long groupId) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((id + "|" + timeStamp + "|" + groupId).getBytes(Charset.forName("UTF-8")));
            return String.format("%064x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new AssertionError(e);
        }
    }
}
