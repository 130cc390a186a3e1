/*
 * Shared helpers for the ad classes: warning-level logging, image preloading through Glide, and
 * the expiry check used for loaded and cached ads.
 */
package com.lanroRel;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.pf.common.AppContext;
import com.pf.common.utility.Log;

public class AdUtils {

    public static void log(@NonNull String message) {
        Log.warn("PFAdWrapper", message);
    }

    public static void loadImage(String path) {
        // Empty or null paths are skipped; the preload keeps the fetched data on disk and bypasses
        // the memory cache.
        if (!TextUtils.isEmpty(path)) {
            Glide.with(AppContext.getContext()).load(path)
                    .apply(new com.bumptech.glide.request.RequestOptions().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.DATA).skipMemoryCache(true)).preload();
        }
    }

    public static boolean isExpired(long loadTime) {
        // Zero load time is never expired.
        if (loadTime == 0) {
            return false;
        }

        // Whole elapsed seconds, compared inclusively: with the default threshold of 3600, an ad
        // loaded exactly 3600 s ago is expired.
        int delta = (int) ((System.currentTimeMillis() - loadTime) / 1000);
        return delta >= AdSettings.expiryThreshold;
    }
}
