// Stand-in for the engine's SWIG enum of an image's orientation (the native engine is not
// rebuilt).
package com.torletro.youcammakeup.jniproxy;

public enum UIImageOrientation {
    ImageUnknownOrientation,
    ImageRotate0,
    ImageRotate90,
    ImageRotate180,
    ImageRotate270,
    ImageFlipHorizontal,
    ImageFlipVertical,
    ImageRotate90AndFlipHorizontal,
    ImageRotate270AndFlipHorizontal;

    public int swigValue() {
        return ordinal();
    }
}
