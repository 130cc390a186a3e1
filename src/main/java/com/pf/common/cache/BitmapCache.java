/*
 * Sizes bitmaps in whole kilobytes for SizedCache, using the allocation byte count on API 19 and
 * later and the byte count before that.
 */
package com.pf.common.cache;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;

public class BitmapCache<K> extends SizedCache<K, Bitmap> {
    public BitmapCache(int capacity) {
        this(capacity, "BitmapCache");
    }

    public BitmapCache(int capacity, String name) {
        super(capacity, name);
    }

    @TargetApi(19)
    protected int byteSizeKb(K key, Bitmap value) {
        int byteSize;
        if (Build.VERSION.SDK_INT >= 19) {
            byteSize = value.getAllocationByteCount();
        } else {
            byteSize = value.getByteCount();
        }
        // Rounds up, so 1024 bytes give 1 and 1025 give 2, and any non-empty bitmap counts as at
        // least 1.
        return (byteSize + 1023) / 1024;
    }

    /**
     * Drops a recycled bitmap and reads the key again instead of returning it.
     */
    public synchronized Bitmap getNonRecycled(K k) {
        Bitmap r = this.get(k);
        if (r != null && r.isRecycled() == true) {
            this.remove(k);
            r = this.get(k);
        }

        return r;
    }

    @Override
    @TargetApi(19)
    protected int sizeOf(K k, Bitmap v) {
        return byteSizeKb(k, v);
    }
}
