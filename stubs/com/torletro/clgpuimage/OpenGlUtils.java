// Stand-in for the GPU filter module's GL helpers (the module, a renderer, is not rebuilt): a
// texture is only a number handed out here; no pixels reach a GPU.
package com.torletro.clgpuimage;

import android.graphics.Bitmap;

import java.util.concurrent.atomic.AtomicInteger;

public final class OpenGlUtils {
    private static final AtomicInteger lastTexture = new AtomicInteger();

    private OpenGlUtils() {
    }

    /** Loads into usedTexId, or into a new texture when it is -1; returns the texture used. */
    public static int loadTexture(Bitmap image, int usedTexId, boolean recycle) {
        int texture = usedTexId == -1 ? lastTexture.incrementAndGet() : usedTexId;
        if (recycle) {
            image.recycle();
        }
        return texture;
    }
}
