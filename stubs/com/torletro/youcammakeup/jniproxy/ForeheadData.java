// Stand-in for the engine's SWIG proxy ForeheadData (the native engine is not rebuilt): it holds the
// forehead points set on it.
package com.torletro.youcammakeup.jniproxy;

public class ForeheadData extends SwigObject {
    private Point2 middle;
    private Point2 left;
    private Point2 right;

    public void setMiddle(Point2 middle) {
        this.middle = middle;
    }

    public void setLeft(Point2 left) {
        this.left = left;
    }

    public void setRight(Point2 right) {
        this.right = right;
    }
}
