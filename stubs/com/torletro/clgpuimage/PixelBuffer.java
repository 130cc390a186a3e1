// Stand-in for the GPU filter module's off-screen surface (the module, a renderer, is not
// rebuilt): it asks its renderer for one frame and returns it as a bitmap of its size.
package com.torletro.clgpuimage;

import android.graphics.Bitmap;

import javax.microedition.khronos.egl.EGLContext;

public class PixelBuffer {
    private final int width;
    private final int height;
    private GPUImageRenderer renderer;

    public PixelBuffer(int width, int height, EGLContext sharedContext) {
        this.width = width;
        this.height = height;
    }

    public void setRenderer(GPUImageRenderer renderer) {
        this.renderer = renderer;
    }

    public Bitmap getBitmap() {
        renderer.onDrawFrame(null);
        Bitmap frame = renderer.getOutput();
        return frame == null ? Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
                : Bitmap.createScaledBitmap(frame, width, height, false);
    }

    public void destroy() {
        renderer = null;
    }
}
