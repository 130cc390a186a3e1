// Stand-in for the engine's SWIG proxy ChinData (the native engine is not rebuilt): it holds the
// chin point set on it.
package com.torletro.youcammakeup.jniproxy;

public class ChinData extends SwigObject {
    private Point2 chin;

    public void setChin(Point2 chin) {
        this.chin = chin;
    }
}
