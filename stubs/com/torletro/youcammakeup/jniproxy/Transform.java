// Stand-in for the engine's SWIG proxy Transform (the native engine is not rebuilt): it holds the
// brow points set on it.
package com.torletro.youcammakeup.jniproxy;

public class Transform extends SwigObject {
    private Point2 left;
    private Point2 top;
    private Point2 right;
    private Point2 bottom;

    public void setLeft(Point2 left) {
        this.left = left;
    }

    public void setTop(Point2 top) {
        this.top = top;
    }

    public void setRight(Point2 right) {
        this.right = right;
    }

    public void setBottom(Point2 bottom) {
        this.bottom = bottom;
    }
}
