// Stand-in for the GPU filter module's filter (the module, a renderer, is not rebuilt): no shader
// runs; a frame passes through unchanged.
package com.torletro.clgpuimage;

import android.graphics.Bitmap;

public class GPUImageFilter {
    private boolean destroyed;

    /** The frame this filter draws from the input; the stand-in draws the input as it is. */
    Bitmap draw(Bitmap input) {
        return input.copy(Bitmap.Config.ARGB_8888, false);
    }

    public void destroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
