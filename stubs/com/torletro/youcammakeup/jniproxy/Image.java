// Stand-in for the engine's SWIG proxy of an image (the native engine is not rebuilt): it holds the
// bitmap set on it.
package com.torletro.youcammakeup.jniproxy;

import android.graphics.Bitmap;

public class Image extends SwigObject {
    private Bitmap bitmap;

    public Image() {
    }

    public Image(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
