package com.pf.common.utility;

import android.graphics.Bitmap;

/**
 * Bitmap housekeeping.
 */
public final class BitmapUtils {
    private BitmapUtils() {
    }

    /** Frees the pixels of a bitmap that is no longer needed; null and recycled ones are skipped. */
    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
