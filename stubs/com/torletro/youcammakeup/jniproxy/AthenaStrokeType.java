// Stand-in for the engine's SWIG enum of the brush stroke type (the native engine is not rebuilt); the
// app names none of its constants.
package com.torletro.youcammakeup.jniproxy;

public enum AthenaStrokeType {
    ;

    public int swigValue() {
        return ordinal();
    }
}
