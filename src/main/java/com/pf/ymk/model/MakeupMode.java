/*
 * Enumerates the top-level makeup categories that group BeautyMode entries, each storing a fixed
 * label string.
 */
package com.pf.ymk.model;

public enum MakeupMode {
    LOOKS("Looks"),
    WIG("Hair"),
    FACE("Face"),
    EYE("Eye"),
    MOUTH("Mouth"),
    ACCESSORY("Accessories"),
    UNDEFINED("");

    private final String mFlurryName;

    MakeupMode(String flurryName) {
        this.mFlurryName = flurryName;
    }

}
