/*
 * Null-tolerant helpers for collections and arrays: null counts as empty with size 0, and the add
 * helpers skip a null source or element while still checking the target collection.
 */
package com.pf.common.utility;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pf.common.collect.Preconditions;

import java.util.Collection;

public final class CollectionUtils {
    public static boolean isNullOrEmpty(@Nullable Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static <T> boolean isNullOrEmpty(@Nullable T[] v) {
        return v == null || v.length <= 0;
    }

    public static int sizeOf(@Nullable Collection<?> c) {
        return c != null ? c.size() : 0;
    }

    public static <E> boolean addAllNonNull(@NonNull Collection<? super E> c, @Nullable Collection<? extends  E> values) {
        Preconditions.checkNotNull(c, "c == null");
        // Returns false for null values without touching c; otherwise it returns what c.addAll
        // reports, e.g. false for a set that already holds every element.
        return values != null && c.addAll(values);
    }

    public static <E> boolean addNonNull(@NonNull Collection<? super E> c, @Nullable E value) {
        Preconditions.checkNotNull(c, "c == null");
        return value != null && c.add(value);
    }
}
