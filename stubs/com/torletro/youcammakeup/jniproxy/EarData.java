// Stand-in for the engine's SWIG proxy EarData (the native engine is not rebuilt): it holds the
// ear points set on it.
package com.torletro.youcammakeup.jniproxy;

public class EarData extends SwigObject {
    private Point2 top;
    private Point2 bottom;

    public void setTop(Point2 top) {
        this.top = top;
    }

    public void setBottom(Point2 bottom) {
        this.bottom = bottom;
    }
}
