package com.lanroRel;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bumptech.glide.d_2;
import com.pf.common.AppContext;
import com.pf.common.utility.Log;

public class AdUtils {

    public static void log(@NonNull String message) {
        Log.g("PFAdWrapper", message);
    }

    /**
     * Empty or null paths are skipped without loading anything.
     */
    public static void loadImage(String path) {
        if (!TextUtils.isEmpty(path)) {
            d_2.b(AppContext.getContext()).a(path)
                    .a(new com.bumptech.glide.request.f().b(com.bumptech.glide.load.engine.g.c).c(true)).d();
        }
    }

    /**
     * A loadTime of 0 means never loaded and is never expired.
     */
    public static boolean isExpired(long loadTime) {
        if (loadTime == 0) {
            return false;
        }

        // Example: loaded 3,600,000 ms ago gives 3600 s, which reaches the default 3600 threshold
        // and counts as expired.
        int delta = (int) (System.currentTimeMillis() - loadTime) / 1000;
        return delta >= AdSettings.expiryThreshold;
    }
}
