// Stand-in for the engine's SWIG proxy NoseData (the native engine is not rebuilt): it holds the
// nose points set on it.
package com.torletro.youcammakeup.jniproxy;

public class NoseData extends SwigObject {
    private Point2 left;
    private Point2 top;
    private Point2 right;
    private Point2 bottom;
    private Point2 bridgeTop;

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

    public void setBridgeTop(Point2 bridgeTop) {
        this.bridgeTop = bridgeTop;
    }
}
