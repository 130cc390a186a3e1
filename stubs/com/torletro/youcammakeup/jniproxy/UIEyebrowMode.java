// Stand-in for the engine's SWIG enum of the eyebrow mode (the native engine is not rebuilt); the
// app names none of its constants.
package com.torletro.youcammakeup.jniproxy;

public enum UIEyebrowMode {
    ;

    public int swigValue() {
        return ordinal();
    }
}
