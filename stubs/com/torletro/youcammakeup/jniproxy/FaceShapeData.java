// Stand-in for the engine's SWIG proxy FaceShapeData (the native engine is not rebuilt): it holds the
// face shape points set on it.
package com.torletro.youcammakeup.jniproxy;

public class FaceShapeData extends SwigObject {
    private Point2 shape1;
    private Point2 shape2;

    public void setShape1(Point2 shape1) {
        this.shape1 = shape1;
    }

    public void setShape2(Point2 shape2) {
        this.shape2 = shape2;
    }
}
