// Stand-in for the engine's SWIG proxy EyeData (the native engine is not rebuilt): it holds the
// eye points set on it.
package com.torletro.youcammakeup.jniproxy;

public class EyeData extends SwigObject {
    private Point2 left;
    private Point2 top;
    private Point2 right;
    private Point2 bottom;
    private Point2 center;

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

    public void setCenter(Point2 center) {
        this.center = center;
    }
}
