/*
 * Swaps null for a fixed fallback; the typed helpers give false, 0, 0L or an empty string, and
 * their primitive results are unboxed from firstNonNull.
 */
package com.pf.common.utility;

public final class DefaultValues {

    public static <T> T firstNonNull(T first, T second) {
        // Returns second as it is, so firstNonNull(null, null) yields null.
        if (first == null) {
            return second;
        }
        return first;
    }

    public static boolean booleanOrFalse(Boolean v) {
        return firstNonNull(v, false);
    }

    public static long longOrZero(Long v) {
        return firstNonNull(v, 0L);
    }

    public static int intOrZero(Integer v) {
        return firstNonNull(v, 0);
    }

    public static String stringOrEmpty(String v) {
        return firstNonNull(v, "");
    }
}
