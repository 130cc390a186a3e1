// Stand-in for the engine's SWIG enum of its makeup cache modes (the native engine is not
// rebuilt): the modes that BeautyMode names.
package com.torletro.youcammakeup.jniproxy;

public enum VN_MakeupCacheMode {
    BLUSH, FOUNDATION, ANTI_SHINE, SKIN_SMOOTH, SPOT_REMOVAL, NOSE_ENHANCEMENT, FACE_CONTOUR,
    FACE_CONTOUR_PATTERN, CACHE_NONE, FACE_ART, FACE_WIDGET, EYE_MAKEUP, EYEBAG_REMOVAL,
    RED_EYE_REMOVAL, EYEBROW_MAKEUP, EYE_CONTACTS, DOUBLE_EYELIDS, SPARKLE_EYE, LIPSTICK,
    WHITEN_TEETH, WIG, HAIR_DYE, ACCESSORY, COLOR_EFFECT
}
