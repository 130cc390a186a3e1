/*
 * Null-safe helpers for equality, hashing and argument checks; the check methods return their
 * argument, so they can be used inline in an assignment.
 */
package com.pf.common.collect;

import java.util.Arrays;

public final class Preconditions {

    public static boolean equal(Object o1, Object o2){
        // Two nulls are equal, and a null first argument never calls equals.
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    public static int hash(Object... objects){
        // The arguments are combined in order, so hash(a, b) and hash(b, a) usually differ.
        return Arrays.hashCode(objects);
    }

    public static <T> T checkNotNull(T obj){
        if (obj == null){
            throw new NullPointerException();
        }
        return obj;
    }

    public static <T> T checkNotNull(T obj, String msg){
        if (obj == null){
            throw new NullPointerException(msg);
        }
        return obj;
    }

    /** An index into a list of the given size: 0 to size - 1; anything else throws. */
    public static int checkElementIndex(int index, int size) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index " + index + " of size " + size);
        }
        return index;
    }
}
