package com.pf.ymk.model;

import android.text.TextUtils;

import com.pf.common.utility.Exceptions;

import org.json.JSONObject;

import java.util.Locale;

/**
 * The makeup model's primitive values: items with an int value, colours, where a template came
 * from, lipstick and eyebrow kinds, and the extra data stored with a template colour.
 */
public final class YMKPrimitiveData {
    private YMKPrimitiveData() {
    }

    /**
     * Where a template came from; the name is stored as a row's Source.
     */
    public enum SourceType {
        DEFAULT,
        DOWNLOAD,
        SKU
    }

    /**
     * A value of a makeup setting; -1 means unset.
     */
    public static class Item {
        private int value;

        public Item(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    /**
     * A swatch colour; pro colours show a texture.
     */
    public static class ColorItem {
        private final int color;
        private final boolean pro;

        public ColorItem(int color, boolean pro) {
            this.color = color;
            this.pro = pro;
        }

        public int getColor() {
            return color;
        }

        public boolean isPro() {
            return pro;
        }

        /** The RGB part as six upper-case hex digits, e.g. "FF0000". */
        public String getHexString() {
            return String.format(Locale.US, "%06X", color & 0xFFFFFF);
        }
    }

    public enum LipstickType {
        DEFAULT;

        /** Matches a constant name in any case; anything else is DEFAULT. */
        public static LipstickType fromString(String type) {
            for (LipstickType t : values()) {
                if (t.name().equalsIgnoreCase(type)) {
                    return t;
                }
            }
            return DEFAULT;
        }
    }

    public static final class LipstickProfile {
        private final LipstickType type;

        public LipstickProfile(LipstickType type) {
            this.type = type;
        }

        public static LipstickProfile defaultProfile() {
            return new LipstickProfile(LipstickType.DEFAULT);
        }

        public LipstickType getType() {
            return type;
        }
    }

    public enum EyebrowMode {
        NONE(0);

        private final int value;

        EyebrowMode(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /** Matches a constant name in any case; anything else is NONE. */
        public static EyebrowMode fromType(String type) {
            for (EyebrowMode mode : values()) {
                if (mode.name().equalsIgnoreCase(type)) {
                    return mode;
                }
            }
            return NONE;
        }
    }

    public static final class ColorInfo {
        private ColorInfo() {
        }

        /**
         * Extra data of a template colour, written as JSON: level colours' hair and eye levels,
         * shimmer, the engine colour, shine and the colour mode.
         */
        public static final class Extra {
            private final String[] values;
            private static final String[] KEYS = {"hair_level", "eye_level", "is_shimmer",
                    "shimmer_intensity", "engine_color", "shine_intensity", "color_mode"};

            private Extra(String... values) {
                this.values = values;
            }

            public static Extra defaultExtra() {
                return create("", "", String.valueOf(false), "-1", "", "-1", "");
            }

            public static Extra create(String hairLevel, String eyeLevel, String isShimmer, String shimmerIntensity,
                                       String engineColor, String shineIntensity, String colorMode) {
                return new Extra(hairLevel, eyeLevel, isShimmer, shimmerIntensity, engineColor, shineIntensity, colorMode);
            }

            public static Extra fromLevels(int hairLevel, int eyeLevel, boolean isShimmer, int shimmerIntensity,
                                           String engineColor, int shineIntensity, String colorMode) {
                return create(String.valueOf(hairLevel), String.valueOf(eyeLevel), String.valueOf(isShimmer),
                        String.valueOf(shimmerIntensity), engineColor, String.valueOf(shineIntensity), colorMode);
            }

            /** The engine colour as the engine reads it: trimmed, and "" when there is none. */
            public static String engineColorCode(String engineColor) {
                return TextUtils.isEmpty(engineColor) ? "" : engineColor.trim();
            }

            @Override
            public String toString() {
                JSONObject json = new JSONObject();
                try {
                    for (int i = 0; i < KEYS.length; i++) {
                        json.put(KEYS[i], values[i] == null ? "" : values[i]);
                    }
                } catch (Throwable t) {
                    throw Exceptions.propagate(t);
                }
                return json.toString();
            }
        }
    }
}
