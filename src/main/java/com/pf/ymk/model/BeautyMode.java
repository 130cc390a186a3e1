/*
 * Lists every beauty effect and ties each one to a makeup category, an SKU feature type, an
 * optional deep-link string, a native cache mode, an analytics event and a set of private flags.
 * The behaviour queries read only those flags: SAVE_TO_LOOK drives shouldBeSavedToLook,
 * INTENSITY_ONLY or TOGGLE makes an effect simple, and canUndoRedo and hasGeneralSetting both
 * return the opposite of isSimpleEffect. hasSku and isAccessory test the stored feature type and
 * category, and the two static helpers scan values() in declaration order.
 */
package com.pf.ymk.model;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import android.support.annotation.Keep;

import com.torletro.youcammakeup.jniproxy.VN_MakeupCacheMode;
import com.pf.ymk.model.SkuBeautyMode.FeatureType;
import com.pf.ymk.model.YMKFeatures.EventFeature;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

@Keep
public enum BeautyMode {
    // Face
    BLUSH(MakeupMode.FACE, FeatureType.BLUSH, "blush", VN_MakeupCacheMode.BLUSH, EventFeature.Blush, Flag.SAVE_TO_LOOK),
    SKIN_TONER(MakeupMode.FACE, FeatureType.SKIN_TONE, "skin_toner", VN_MakeupCacheMode.FOUNDATION, EventFeature.Foundation, Flag.SAVE_TO_LOOK),
    SHINE_REMOVAL(MakeupMode.FACE, FeatureType.UNDEFINED, "anti_shine", VN_MakeupCacheMode.ANTI_SHINE, EventFeature.ShineRemoval, Flag.INTENSITY_ONLY),
    SKIN_SMOOTHER(MakeupMode.FACE, FeatureType.UNDEFINED, "skin_smooth", VN_MakeupCacheMode.SKIN_SMOOTH, EventFeature.SkinSmoothener, Flag.INTENSITY_ONLY),
    /**
     * TOGGLE makes this a simple effect, so canUndoRedo and hasGeneralSetting both return false
     * for it.
     */
    BLEMISH_REMOVAL(MakeupMode.FACE, FeatureType.UNDEFINED, "blemish_removal", VN_MakeupCacheMode.SPOT_REMOVAL, EventFeature.BlemishRemoval, Flag.TOGGLE),
    CONTOUR_NOSE(MakeupMode.FACE, FeatureType.UNDEFINED, "nose_enhancement", VN_MakeupCacheMode.NOSE_ENHANCEMENT, EventFeature.NoseEnhance, Flag.INTENSITY_ONLY),
    @Deprecated CONTOUR_FACE(MakeupMode.FACE, FeatureType.UNDEFINED, "face_contour", VN_MakeupCacheMode.FACE_CONTOUR, EventFeature.FaceContour, Flag.INTENSITY_ONLY),
    FACE_CONTOUR(MakeupMode.FACE, FeatureType.FACE_CONTOUR_PATTERN, "face_contour_pattern", VN_MakeupCacheMode.FACE_CONTOUR_PATTERN, EventFeature.FaceContourPattern, Flag.SAVE_TO_LOOK),
    /**
     * FeatureType UNDEFINED makes hasSku false, so getSkuFeatures leaves this entry out.
     */
    FACE_RESHAPER(MakeupMode.FACE, FeatureType.UNDEFINED, "face_reshaper", VN_MakeupCacheMode.CACHE_NONE, EventFeature.FaceReshaper, Flag.INTENSITY_ONLY),
    /**
     * FACE_ART_LAYER_2 further down reuses the deep link "face_art", but valueOfDeepLinkType
     * returns the first match in declaration order, so that string always resolves to this
     * constant.
     */
    FACE_ART(MakeupMode.FACE, FeatureType.UNDEFINED, "face_art", VN_MakeupCacheMode.FACE_ART, EventFeature.FaceArt, Flag.SAVE_TO_LOOK),
    /**
     * Its deep link is null, so valueOfDeepLinkType never returns this constant.
     */
    MUSTACHE(MakeupMode.FACE, FeatureType.UNDEFINED, null, VN_MakeupCacheMode.FACE_WIDGET, EventFeature.Mustache, Flag.SAVE_TO_LOOK),

    // Eye
    EYE_LINES(MakeupMode.EYE, FeatureType.EYE_LINE, "eye_line", VN_MakeupCacheMode.EYE_MAKEUP, EventFeature.EyeLiner, Flag.SAVE_TO_LOOK),
    /**
     * EYE_LINES, EYE_LASHES and EYE_SHADOW share the EYE_MAKEUP cache mode, so getMakeupCacheMode
     * alone cannot tell them apart.
     */
    EYE_LASHES(MakeupMode.EYE, FeatureType.EYE_LASH, "eye_lash", VN_MakeupCacheMode.EYE_MAKEUP, EventFeature.Eyelashes, Flag.SAVE_TO_LOOK),
    EYE_SHADOW(MakeupMode.EYE, FeatureType.EYE_SHADOW, "eye_shadow", VN_MakeupCacheMode.EYE_MAKEUP, EventFeature.EyeShadow, Flag.SAVE_TO_LOOK),
    EYE_ENLARGER(MakeupMode.EYE, FeatureType.UNDEFINED, "eye_enlarge", VN_MakeupCacheMode.CACHE_NONE, EventFeature.EyeEnlarger, Flag.INTENSITY_ONLY),
    EYE_BAG_REMOVAL(MakeupMode.EYE, FeatureType.UNDEFINED, "eye_bag", VN_MakeupCacheMode.EYEBAG_REMOVAL, EventFeature.EyeBagRemoval,  Flag.INTENSITY_ONLY),
    RED_EYE_REMOVAL(MakeupMode.EYE, FeatureType.UNDEFINED, "red_eye", VN_MakeupCacheMode.RED_EYE_REMOVAL, EventFeature.RedEyeRemoval, Flag.TOGGLE),
    EYE_BROW(MakeupMode.EYE, FeatureType.EYE_BROW, "eye_brow", VN_MakeupCacheMode.EYEBROW_MAKEUP, EventFeature.Eyebrows, Flag.SAVE_TO_LOOK),
    EYE_CONTACT(MakeupMode.EYE, FeatureType.EYE_CONTACT, "eye_contact", VN_MakeupCacheMode.EYE_CONTACTS, EventFeature.EyeColor, Flag.SAVE_TO_LOOK),
    /**
     * Flags and SKU are independent: this entry has no SKU feature type, so hasSku is false, yet
     * SAVE_TO_LOOK makes shouldBeSavedToLook true.
     */
    DOUBLE_EYELID(MakeupMode.EYE, FeatureType.UNDEFINED, "eye_lid", VN_MakeupCacheMode.DOUBLE_EYELIDS, EventFeature.DoubleEyelid, Flag.SAVE_TO_LOOK),
    EYE_SPARKLE(MakeupMode.EYE, FeatureType.UNDEFINED, "eye_sparkle", VN_MakeupCacheMode.SPARKLE_EYE, EventFeature.EyeSparkle, Flag.INTENSITY_ONLY),

    // Mouth
    LIP_STICK(MakeupMode.MOUTH, FeatureType.LIPSTICK, "lipstick", VN_MakeupCacheMode.LIPSTICK, EventFeature.LipColor, Flag.SAVE_TO_LOOK),
    TEETH_WHITENER(MakeupMode.MOUTH, FeatureType.UNDEFINED, "whiten_teeth", VN_MakeupCacheMode.WHITEN_TEETH, EventFeature.TeethWhitener, Flag.INTENSITY_ONLY),

    // Hair
    WIG(MakeupMode.WIG, FeatureType.WIG, "wig", VN_MakeupCacheMode.WIG, EventFeature.Wig, Flag.SAVE_TO_LOOK),
    /**
     * With no flags, the five-argument constructor gives an empty set: shouldBeSavedToLook and
     * isSimpleEffect are false, while canUndoRedo and hasGeneralSetting are true.
     */
    HAIR_DYE(MakeupMode.WIG, FeatureType.HAIR_DYE, "hair_dye", VN_MakeupCacheMode.HAIR_DYE, EventFeature.HairDye),

    // Accessories
    EYE_WEAR(MakeupMode.ACCESSORY, FeatureType.EYE_WEAR, "eye_wear", VN_MakeupCacheMode.ACCESSORY, EventFeature.EyeWear, Flag.SAVE_TO_LOOK),
    /**
     * The five accessory entries share the ACCESSORY makeup mode and cache mode, and isAccessory
     * is true for exactly these five.
     */
    HAIR_BAND(MakeupMode.ACCESSORY, FeatureType.HAIR_BAND, "hair_band", VN_MakeupCacheMode.ACCESSORY, EventFeature.HairBand, Flag.SAVE_TO_LOOK),
    NECKLACE(MakeupMode.ACCESSORY, FeatureType.NECKLACE, "necklace", VN_MakeupCacheMode.ACCESSORY, EventFeature.Necklace, Flag.SAVE_TO_LOOK),
    EARRINGS(MakeupMode.ACCESSORY, FeatureType.EARRINGS, "earrings", VN_MakeupCacheMode.ACCESSORY, EventFeature.Earrings, Flag.SAVE_TO_LOOK),
    HAT(MakeupMode.ACCESSORY, FeatureType.HAT, "hat", VN_MakeupCacheMode.ACCESSORY, EventFeature.Hat, Flag.SAVE_TO_LOOK),

    // Face Art (2nd layer)
    FACE_ART_LAYER_2(MakeupMode.FACE, FeatureType.UNDEFINED, "face_art", VN_MakeupCacheMode.FACE_ART, EventFeature.FaceArt, Flag.SAVE_TO_LOOK),

    // Internal Type
    COLOR_EFFECT(MakeupMode.UNDEFINED, FeatureType.UNDEFINED, null, VN_MakeupCacheMode.COLOR_EFFECT, EventFeature.UNDEFINED)
    ,UNDEFINED(MakeupMode.UNDEFINED, FeatureType.UNDEFINED, null, VN_MakeupCacheMode.CACHE_NONE, EventFeature.UNDEFINED)
    ;


    private final MakeupMode mMakeupMode;

    private final FeatureType mFeatureType;

    /**
     * Null for MUSTACHE, COLOR_EFFECT and UNDEFINED; valueOfDeepLinkType skips any entry whose
     * value here is null or empty.
     */
    @Nullable
    private final String mDeepLinkType;

    private final VN_MakeupCacheMode mMakeupCacheMode;

    private final EventFeature mEventFeature;

    /** Determines behavior of {@link #hasGeneralSetting()} etc. Affect {@link #canUndoRedo()} as well. */
    private enum Flag {
        /** Save to look as a whole. Use {@link #shouldBeSavedToLook()}. */
        SAVE_TO_LOOK,
        /** Only have the general setting 'intensity'. Use {@link #isSimpleEffect()}. */
        INTENSITY_ONLY,
        /** Only enable and reset. Use {@link #isSimpleEffect()}. */
        TOGGLE,
        ;
    }
    /**
     * Holds either an EnumSet or the immutable empty set, and is only read through contains.
     */
    private final Set<Flag> mFlags;

    /**
     * Used by the entries declared without a flag: HAIR_DYE, COLOR_EFFECT and UNDEFINED.
     */
    BeautyMode(MakeupMode makeupMode, FeatureType featureType, @Nullable String deepLinkType, VN_MakeupCacheMode makeupCacheMode, EventFeature eventFeature) {
        this(makeupMode, featureType, deepLinkType, makeupCacheMode, eventFeature, Collections.emptySet());
    }

    /**
     * Requires at least one flag; EnumSet.of merges the first flag with any extra ones and drops
     * duplicates.
     */
    BeautyMode(MakeupMode makeupMode, FeatureType featureType, @Nullable String deepLinkType, VN_MakeupCacheMode makeupCacheMode, EventFeature eventFeature, Flag flag, Flag... flags) {
        this(makeupMode, featureType, deepLinkType, makeupCacheMode, eventFeature, EnumSet.of(flag, flags));
    }

    BeautyMode(MakeupMode makeupMode, FeatureType featureType, @Nullable String deepLinkType, VN_MakeupCacheMode makeupCacheMode, EventFeature eventFeature, Set<Flag> flags) {
        mMakeupMode = makeupMode;
        mFeatureType = featureType;
        mDeepLinkType = deepLinkType;
        mMakeupCacheMode = makeupCacheMode;
        mEventFeature = eventFeature;
        mFlags = flags;
    }

    /**
     * Returns the event feature's string form, so entries that share an event feature share a
     * name, such as FACE_ART and FACE_ART_LAYER_2, or COLOR_EFFECT and UNDEFINED.
     */
    public String getCLFlurryName() {
        return mEventFeature.toString();
    }

    public EventFeature getEventFeature() {
        return mEventFeature;
    }

    public boolean shouldBeSavedToLook() {
        return mFlags.contains(Flag.SAVE_TO_LOOK);
    }

    /**
     * Example: SKIN_SMOOTHER has INTENSITY_ONLY and RED_EYE_REMOVAL has TOGGLE, so both are
     * simple; BLUSH has only SAVE_TO_LOOK, so it is not.
     */
    public boolean isSimpleEffect() {
        return mFlags.contains(Flag.INTENSITY_ONLY) || mFlags.contains(Flag.TOGGLE);
    }

    public boolean canUndoRedo() {
        return !isSimpleEffect();
    }

    public boolean hasGeneralSetting() {
        return !isSimpleEffect();
    }

    public MakeupMode getMakeupMode() {
        return mMakeupMode;
    }

    public FeatureType getFeatureType() {
        return mFeatureType;
    }

    public VN_MakeupCacheMode getMakeupCacheMode() {
        return mMakeupCacheMode;
    }

    public boolean isAccessory() {
        return getMakeupMode() == MakeupMode.ACCESSORY;
    }

    public boolean hasSku() {
        return getFeatureType() != FeatureType.UNDEFINED;
    }

    /**
     * Returns the first entry, in declaration order, whose non-empty deep link equals the
     * argument; no match, including a null argument, gives UNDEFINED rather than null.
     */
    public static BeautyMode valueOfDeepLinkType(String deepLinkType) {
        for (BeautyMode beautyMode : BeautyMode.values()) {
            if (!TextUtils.isEmpty(beautyMode.mDeepLinkType) && beautyMode.mDeepLinkType.equals(deepLinkType)) {
                return beautyMode;
            }
        }
        return UNDEFINED;
    }

    /**
     * Returns a new mutable list on each call, in declaration order, with every entry whose
     * FeatureType is not UNDEFINED, such as BLUSH and FACE_CONTOUR but not MUSTACHE or FACE_ART.
     */
    public static List<BeautyMode> getSkuFeatures(){
        List<BeautyMode> skuBeautyModeList = new ArrayList<>();
        for (BeautyMode beautyMode : BeautyMode.values()) {
            if (beautyMode.hasSku()) {
                skuBeautyModeList.add(beautyMode);
            }
        }

        return skuBeautyModeList;
    }

}
