/*
 * Holds two enums for SKU-backed features: FeatureType maps each kind to its lowercase string key,
 * and FeatureMode pairs a FeatureType with an ItemSubType, an image prefix and an action-button
 * colour. findByTypeAndSubType turns a (type, sub-type) pair back into its FeatureMode.
 */
package com.pf.ymk.model;

import android.support.annotation.Nullable;

import android.support.annotation.Keep;

@Keep
public class SkuBeautyMode {

    public enum FeatureType {
        BLUSH("blush"),
        SKIN_TONE("skin_toner"),
        EYE_SHADOW("eye_shadow"),
        EYE_CONTACT("eye_contact"),
        EYE_BROW("eye_brow"),
        EYE_LINE("eye_line"),
        EYE_LASH("eye_lash"),
        LIPSTICK("lipstick"),
        WIG("wig"),
        HAIR_DYE("hair_dye"),
        EYE_WEAR("eye_wear"),
        HAIR_BAND("hair_band"),
        NECKLACE("necklace"),
        EARRINGS("earrings"),
        HAT("hat"),
        FACE_CONTOUR_PATTERN("face_contour_pattern"),
        UNDEFINED("");

        private String mType = "";

        private FeatureType(String type) {
            this.mType =  type;
        }
        /**
         * Returns the stored key rather than the constant name, so SKIN_TONE gives "skin_toner" in
         * string concatenation and String.valueOf.
         */
        @Override
        public String toString() {
            return this.mType;
        }
    }

    public enum FeatureMode {
        BLUSH(FeatureType.BLUSH, ItemSubType.NONE, "Blush", ActionButtonColor.GREEN),
        SKIN_TONE(FeatureType.SKIN_TONE, ItemSubType.NONE, "Foundation", ActionButtonColor.RED),
        EYE_SHADOW(FeatureType.EYE_SHADOW, ItemSubType.NONE, "EyeShadow", ActionButtonColor.NO_BG),
        EYE_CONTACT(FeatureType.EYE_CONTACT, ItemSubType.NONE, "EyeColor", ActionButtonColor.RED),
        EYE_BROW(FeatureType.EYE_BROW, ItemSubType.NONE, "Eyebrows", ActionButtonColor.RED),
        EYE_LINE(FeatureType.EYE_LINE, ItemSubType.NONE, "EyeLiner", ActionButtonColor.RED),
        /**
         * EYE_LASHES, MASCARA and EYE_LASHES_MASCARA_MIX all use FeatureType.EYE_LASH and differ
         * only by sub-type (EYELASHES, MASCARA, NONE), which is how findByTypeAndSubType tells
         * them apart.
         */
        EYE_LASHES(FeatureType.EYE_LASH, ItemSubType.EYELASHES, "EyeLash", ActionButtonColor.NO_BG),
        MASCARA(FeatureType.EYE_LASH, ItemSubType.MASCARA, "Mascara", ActionButtonColor.RED),
        EYE_LASHES_MASCARA_MIX(FeatureType.EYE_LASH, ItemSubType.NONE, "Mascara", ActionButtonColor.RED),
        LIPSTICK(FeatureType.LIPSTICK, ItemSubType.NONE, "Lip", ActionButtonColor.GREEN),
        /**
         * WIG and the five accessory modes have a null prefix, so getPerfectImagePrefix returns
         * null for them.
         */
        WIG(FeatureType.WIG, ItemSubType.NONE, null, ActionButtonColor.NO_BG),
        HAIR_DYE(FeatureType.HAIR_DYE, ItemSubType.NONE, "HairColor", ActionButtonColor.RED),
        EYE_WEAR(FeatureType.EYE_WEAR, ItemSubType.NONE, null, ActionButtonColor.NO_BG),
        HAIR_BAND(FeatureType.HAIR_BAND, ItemSubType.NONE, null, ActionButtonColor.NO_BG),
        NECKLACE(FeatureType.NECKLACE, ItemSubType.NONE, null, ActionButtonColor.NO_BG),
        EARRINGS(FeatureType.EARRINGS, ItemSubType.NONE, null, ActionButtonColor.NO_BG),
        HAT(FeatureType.HAT, ItemSubType.NONE, null, ActionButtonColor.NO_BG),
        FACE_CONTOUR_PATTERN(FeatureType.FACE_CONTOUR_PATTERN, ItemSubType.NONE, "Contour", ActionButtonColor.NO_BG),

        UNDEFINED(FeatureType.UNDEFINED, ItemSubType.NONE, null, ActionButtonColor.UNDEFINED)
        ;

        public enum ActionButtonColor {
            RED,
            GREEN,
            NO_BG,
            UNDEFINED
        }
        private final FeatureType mType;
        private final ItemSubType mSubType;
        private final String mPerfectImagePrefix;
        private final FeatureMode.ActionButtonColor mActionButtonColor;

        private FeatureMode(FeatureType type, ItemSubType subType, @Nullable String prefix, ActionButtonColor buttonColor) {
            mType = type;
            mSubType = subType;
            mPerfectImagePrefix = prefix;
            mActionButtonColor = buttonColor;
        }

        public String getPerfectImagePrefix() {
            return mPerfectImagePrefix;
        }

        public ActionButtonColor getActionButtonColor() {
            return mActionButtonColor;
        }

        /**
         * Finds the first constant, in declaration order, that matches on both fields; no two
         * constants share a pair, so the order does not change the result. Example: (EYE_LASH,
         * NONE) gives EYE_LASHES_MASCARA_MIX, while (BLUSH, EYELASHES) matches nothing and falls
         * through to UNDEFINED.
         */
        public static FeatureMode findByTypeAndSubType(FeatureType featureType, ItemSubType itemSubType) {
            for (FeatureMode featureMode : FeatureMode.values()) {
                if (featureMode.mType == featureType && featureMode.mSubType == itemSubType) {
                    return featureMode;
                }
            }
            return UNDEFINED;
        }
    }

}
