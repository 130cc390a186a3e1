package com.pf.ymk.model;

import android.graphics.Point;
import android.graphics.PointF;
import android.text.TextUtils;

import com.pf.common.collect.Preconditions;
import com.pf.common.utility.Exceptions;
import com.torletro.clgpuimage.CLMakeupLiveLipStickFilter;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * The makeup model's primitive values: items with an int value, colours, where a template came
 * from, lipstick and eyebrow kinds, and the extra data stored with a template colour.
 */
public final class YMKPrimitiveData {
    private YMKPrimitiveData() {
    }

    /** The constant of the type named name in any case; fallback for anything else. */
    private static <E extends Enum<E>> E byName(Class<E> type, String name, E fallback) {
        for (E constant : type.getEnumConstants()) {
            if (constant.name().equalsIgnoreCase(name)) {
                return constant;
            }
        }
        return fallback;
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
        DEFAULT(CLMakeupLiveLipStickFilter.BlendMode.BRIGHT);

        private final CLMakeupLiveLipStickFilter.BlendMode blendMode;

        LipstickType(CLMakeupLiveLipStickFilter.BlendMode blendMode) {
            this.blendMode = blendMode;
        }

        /** How the live filter blends a lipstick of this type over the lips. */
        public CLMakeupLiveLipStickFilter.BlendMode getBlendMode() {
            return blendMode;
        }

        /** Matches a constant name in any case; anything else is DEFAULT. */
        public static LipstickType fromString(String type) {
            return byName(LipstickType.class, type, DEFAULT);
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
        NONE(0),
        ORIGINAL(1);

        private final int value;

        EyebrowMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /** Matches a constant name in any case; anything else is NONE. */
        public static EyebrowMode fromType(String type) {
            return byName(EyebrowMode.class, type, NONE);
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

    /**
     * What the live makeup shows as a whole: DEFAULT before anything is applied, or a look.
     */
    public interface MakeupMode {
        MakeupMode DEFAULT = new MakeupMode() {
            @Override
            public String toString() {
                return "DEFAULT";
            }
        };
    }

    /**
     * A colour of an effect. Its value is the colour's intensity (-1 unset); an eyebrow colour's
     * value is its eyebrow mode. A template's colour brings its extra data: its shine (the gloss),
     * shimmer and hair dye mode.
     */
    public static class MakeupColor extends Item {
        private final int color;
        private final int index;
        private final JSONObject extra;

        public MakeupColor(int color) {
            this(color, -1, 0);
        }

        /** index is the colour's place in its palette. */
        public MakeupColor(int color, int intensity, int index) {
            this(color, intensity, index, new JSONObject());
        }

        /** extra: the template colour's ColorInfo.Extra, as JSON. */
        public MakeupColor(int color, int intensity, int index, JSONObject extra) {
            super(intensity);
            this.color = color;
            this.index = index;
            this.extra = extra;
        }

        public MakeupColor(MakeupColor other) {
            this(other.color, other.getValue(), other.index, other.extra);
        }

        public int getColor() {
            return color;
        }

        public int getRed() {
            return android.graphics.Color.red(color);
        }

        public int getGreen() {
            return android.graphics.Color.green(color);
        }

        public int getBlue() {
            return android.graphics.Color.blue(color);
        }

        public int getIntensity() {
            return getValue();
        }

        public int getIndex() {
            return index;
        }

        /** The template's shine intensity; 0 for a colour that no template gave. */
        public int getGloss() {
            return extra.optInt("shine_intensity");
        }

        public int getShimmer() {
            return extra.optInt("shimmer_intensity");
        }

        /** The template palette's hair dye mode; NORMAL for one that this enum does not name. */
        public HairDyeMode getHairDyeMode() {
            return byName(HairDyeMode.class, extra.optString("color_mode"), HairDyeMode.NORMAL);
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof MakeupColor)) {
                return false;
            }
            MakeupColor other = (MakeupColor) o;
            return color == other.color && getValue() == other.getValue() && index == other.index;
        }

        @Override
        public int hashCode() {
            return Preconditions.hash(color, getValue(), index);
        }

        @Override
        public String toString() {
            return String.format(Locale.US, "#%08X@%d", color, getValue());
        }
    }

    public enum HairDyeMode {
        NORMAL(0);

        private final int value;

        HairDyeMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * One feature of a look or a SKU: its mode, pattern, palette and colours.
     */
    public static class Effect {
        private final BeautyMode beautyMode;
        private final String patternId;
        private final String paletteId;
        private final List<MakeupColor> colors;
        private final int hiddenIntensity;
        private final int sizeIntensity;
        private final String skuGuid;
        private final String itemGuid;
        private final String setGuid;

        public Effect(BeautyMode beautyMode, String patternId, List<MakeupColor> colors, String skuGuid, String itemGuid, String setGuid) {
            this(beautyMode, patternId, null, colors, -1, -1, skuGuid, itemGuid, setGuid);
        }

        /** hiddenIntensity and sizeIntensity: the template's hidden and pattern intensities, -1 unset. */
        public Effect(BeautyMode beautyMode, String patternId, String paletteId, List<MakeupColor> colors, int hiddenIntensity,
                      int sizeIntensity, String skuGuid, String itemGuid, String setGuid) {
            this.beautyMode = beautyMode;
            this.patternId = patternId;
            this.paletteId = paletteId;
            this.colors = colors;
            this.hiddenIntensity = hiddenIntensity;
            this.sizeIntensity = sizeIntensity;
            this.skuGuid = skuGuid;
            this.itemGuid = itemGuid;
            this.setGuid = setGuid;
        }

        public BeautyMode getBeautyMode() {
            return beautyMode;
        }

        public String getPatternId() {
            return patternId;
        }

        public String getPaletteId() {
            return paletteId;
        }

        public List<MakeupColor> getColors() {
            return colors;
        }

        public int getHiddenIntensity() {
            return hiddenIntensity;
        }

        public int getSizeIntensity() {
            return sizeIntensity;
        }

        public String getSkuGuid() {
            return skuGuid;
        }

        public String getItemGuid() {
            return itemGuid;
        }

        public String getSetGuid() {
            return setGuid;
        }
    }

    /**
     * A preset of effects. Its value is the look's intensity; its strength is the template's
     * version of it.
     */
    public static class Look extends Item implements MakeupMode {
        public static final Look EMPTY = new Look("", "", 0f, -1, Collections.<Effect>emptyList());

        private final String id;
        private final String name;
        private final float strength;
        private final List<Effect> effects;

        public Look(String id, String name, float strength, int intensity, List<Effect> effects) {
            super(intensity);
            this.id = id;
            this.name = name;
            this.strength = strength;
            this.effects = effects;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public float getStrength() {
            return strength;
        }

        public int getIntensity() {
            return getValue();
        }

        public List<Effect> getEffects() {
            return effects;
        }
    }

    public enum FaceArtType {
        TWO_D,
        THREE_D;

        public boolean is3D() {
            return this == THREE_D;
        }
    }

    public enum SecondLayer {
        NO,
        YES
    }

    /**
     * A makeup pattern by name; face art patterns say whether they are 3D and on the second layer.
     */
    public static class Pattern {
        public static final Pattern NONE = new Pattern("", FaceArtType.TWO_D, SecondLayer.NO);

        private final String name;
        private final FaceArtType faceArtType;
        private final SecondLayer secondLayer;

        public Pattern(String name, FaceArtType faceArtType, SecondLayer secondLayer) {
            this.name = name;
            this.faceArtType = faceArtType;
            this.secondLayer = secondLayer;
        }

        public String getName() {
            return name;
        }

        public FaceArtType getFaceArtType() {
            return faceArtType;
        }

        public SecondLayer getSecondLayer() {
            return secondLayer;
        }
    }

    /**
     * An image of a pattern and where it goes, as the template places it: its eyebrow points and
     * face art position ("x,y", (0, 0) when not given) and its 3D model and occluder files (""
     * when it has none). Its image is also its layer and eyebrow image; templates give no
     * occluder intensity (-1).
     */
    public static class Mask {
        public enum Position {NONE, UPPER, LOWER, LEFT, RIGHT}

        public enum EyeShadowSide {NONE, LEFT, RIGHT}

        private static final String[] EYEBROW_POINTS = {"browhead", "browtop", "browtail", "basicbrowhead", "basicbrowtop",
                "basicbrowtail", "basiceyehead", "basiceyetop", "basiceyetail"};

        private final String imagePath;
        private final Position position;
        private final String modelPath;
        private final String occluderPath;
        private final PointF faceArtPosition;
        private final PointF[] eyebrowPoints = new PointF[9];

        /** imagePath may name an asset as "assets://...". */
        public Mask(String imagePath, Position position) {
            this(imagePath, position, "", "", new JSONObject());
        }

        /** properties: the template's placement of the mask, by its attribute names. */
        public Mask(String imagePath, String modelPath, String occluderPath, JSONObject properties) {
            this(imagePath, byName(Position.class, properties.optString("position"), Position.NONE), modelPath, occluderPath, properties);
        }

        private Mask(String imagePath, Position position, String modelPath, String occluderPath, JSONObject properties) {
            this.imagePath = imagePath;
            this.position = position;
            this.modelPath = modelPath;
            this.occluderPath = occluderPath;
            faceArtPosition = point(properties.optString("position"));
            for (int i = 0; i < eyebrowPoints.length; i++) {
                eyebrowPoints[i] = point(properties.optString(EYEBROW_POINTS[i]));
            }
        }

        private static PointF point(String xy) {
            String[] parts = xy.split(",");
            return parts.length == 2 ? new PointF(Float.parseFloat(parts[0].trim()), Float.parseFloat(parts[1].trim())) : new PointF();
        }

        public String getImagePath() {
            return imagePath;
        }

        public Position getPosition() {
            return position;
        }

        /** Eye shadow masks are told apart by their position. */
        public EyeShadowSide getEyeShadowSide() {
            return position == Position.LEFT ? EyeShadowSide.LEFT : position == Position.RIGHT ? EyeShadowSide.RIGHT : EyeShadowSide.NONE;
        }

        public String getLayerImagePath() {
            return imagePath;
        }

        public String getEyebrowImagePath() {
            return imagePath;
        }

        public String getModelPath() {
            return modelPath;
        }

        public String getOccluderPath() {
            return occluderPath;
        }

        public int getOccluderIntensity() {
            return -1;
        }

        public Point getFaceArtRoi() {
            return new Point((int) faceArtPosition.x, (int) faceArtPosition.y);
        }

        public PointF getFirstEyebrowPoint() {
            return eyebrowPoints[0];
        }

        public PointF getSecondEyebrowPoint() {
            return eyebrowPoints[1];
        }

        public PointF getThirdEyebrowPoint() {
            return eyebrowPoints[2];
        }

        public PointF getFourthEyebrowPoint() {
            return eyebrowPoints[3];
        }

        public PointF getFifthEyebrowPoint() {
            return eyebrowPoints[4];
        }

        public PointF getSixthEyebrowPoint() {
            return eyebrowPoints[5];
        }

        public PointF getSeventhEyebrowPoint() {
            return eyebrowPoints[6];
        }

        public PointF getEighthEyebrowPoint() {
            return eyebrowPoints[7];
        }

        public PointF getNinthEyebrowPoint() {
            return eyebrowPoints[8];
        }

        @Override
        public String toString() {
            return position + ":" + imagePath;
        }
    }

    /**
     * A lipstick's texture: its gloss and the texture's intensity and size.
     */
    public static final class LipstickStyle {
        public enum GlossType {
            NONE,
            GLOSS;

            public boolean hasGloss() {
                return this == GLOSS;
            }
        }

        private final GlossType glossType;
        private final int textureIntensity;
        private final int textureSize;

        public LipstickStyle(GlossType glossType, int textureIntensity, int textureSize) {
            this.glossType = glossType;
            this.textureIntensity = textureIntensity;
            this.textureSize = textureSize;
        }

        /** A plain lipstick: no gloss and no texture. */
        public static LipstickStyle defaultStyle() {
            return new LipstickStyle(GlossType.NONE, 0, 0);
        }

        public GlossType getGlossType() {
            return glossType;
        }

        public int getTextureIntensity() {
            return textureIntensity;
        }

        public int getTextureSize() {
            return textureSize;
        }
    }
}
