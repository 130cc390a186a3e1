package com.pf.common.utility;

import android.support.annotation.Nullable;

import java.lang.ref.Reference;

public final class References {
    private References() {
    }

    /**
     * The referent, or null for a null reference as well as for a cleared one.
     */
    @Nullable
    public static <T> T get(@Nullable Reference<? extends T> reference) {
        return reference == null ? null : reference.get();
    }
}
