// Stand-in for the engine's SWIG proxy of an iris parameter (the native engine is not rebuilt):
// the engine that fills it is absent, so it holds no values.
package com.torletro.youcammakeup.jniproxy;

public class IrisParam extends SwigObject {
    public IrisParam() {
    }

    public IrisParam(IrisParam rhs) {
    }
}
