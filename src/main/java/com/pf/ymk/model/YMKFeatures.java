package com.pf.ymk.model;

/**
 * Makeup features as analytics reports them; the constant name is the reported name.
 */
public final class YMKFeatures {
    private YMKFeatures() {
    }

    public enum EventFeature {
        Blush,
        Foundation,
        ShineRemoval,
        SkinSmoothener,
        BlemishRemoval,
        NoseEnhance,
        FaceContour,
        FaceContourPattern,
        FaceReshaper,
        FaceArt,
        Mustache,
        EyeLiner,
        Eyelashes,
        FakeEyelashes,
        EyeShadow,
        EyeEnlarger,
        EyeBagRemoval,
        RedEyeRemoval,
        Eyebrows,
        EyeColor,
        DoubleEyelid,
        EyeSparkle,
        LipColor,
        TeethWhitener,
        Wig,
        HairDye,
        EyeWear,
        HairBand,
        Necklace,
        Earrings,
        Hat,
        UNDEFINED
    }
}
