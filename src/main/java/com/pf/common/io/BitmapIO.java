package com.pf.common.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * Bitmap reading.
 */
public final class BitmapIO {
    private BitmapIO() {
    }

    /** Decodes the stream with the options, closing it afterwards when close is true. */
    public static Bitmap decodeStream(InputStream stream, boolean close, BitmapFactory.Options options) {
        try {
            return BitmapFactory.decodeStream(stream, null, options);
        } finally {
            if (close) {
                IO.closeQuietly(stream);
            }
        }
    }
}
