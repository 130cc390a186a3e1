// Stand-in for the engine's SWIG enum of the hair dye mode (the native engine is not rebuilt); the
// app names none of its constants.
package com.torletro.youcammakeup.jniproxy;

public enum UIHairDyeMode {
    ;

    public int swigValue() {
        return ordinal();
    }
}
