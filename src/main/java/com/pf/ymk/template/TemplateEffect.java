/*
 * Immutable records describing one template effect and two of its parameter groups. TemplateEffect
 * carries string fields set through TemplateEffectBuilder and converts them to ContentValues keyed
 * by column names. PaletteConfig and EffectParams each round-trip through JSON with matching key
 * names and are built through their nested builders. Their JSON failures are rethrown through
 * Exceptions.propagate rather than logged.
 */
package com.pf.ymk.template;

import android.content.ContentValues;

import com.pf.common.utility.Exceptions;

import org.json.JSONObject;

/**
 * All fields are stored as strings, including count, intensity and order, so callers parse them as
 * needed.
 */
public final class TemplateEffect {

    private final String guid;
    private final String presetGuid;
    private final String patternGuid;
    private final String effectType;
    private final String colorCount;
    private final String colorSetGuid;
    private final String intensity;
    private final String listOrder;
    private final String extraData;
    private final String ext1;
    /**
     * Set only from the builder, which starts it as "" and has no setter for it, so every instance
     * holds "".
     */
    private final String ext2;


    /**
     * Copies every field from the builder; later builder changes do not reach this instance.
     */
    public TemplateEffect(TemplateEffectBuilder builder) {
        this.guid = builder.guid;
        this.presetGuid = builder.presetGuid;
        this.patternGuid = builder.patternGuid;
        this.effectType = builder.effectType;
        this.colorCount = builder.colorCount;
        this.colorSetGuid = builder.colorSetGuid;
        this.intensity = builder.intensity;
        this.listOrder = builder.listOrder;
        this.extraData = builder.extraData;
        this.ext1 = builder.ext1;
        this.ext2 = builder.ext2;
    }

    public String getGuid() {
        return guid;
    }

    public String getPresetGuid() {
        return presetGuid;
    }

    public String getPatternGuid() {
        return patternGuid;
    }

    public String getEffectType() {
        return effectType;
    }

    public String getColorCount() {
        return colorCount;
    }

    public String getColorSetGuid() {
        return colorSetGuid;
    }

    public String getIntensity() {
        return intensity;
    }

    public String getExt1() {
        return ext1;
    }

    public String getListOrder() {
        return listOrder;
    }

    public String getExtraData() {
        return extraData;
    }

    /**
     * Column names are fixed strings; null fields are stored as null entries in the ContentValues.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("GUID", this.guid);
        values.put("PresetGUID", this.presetGuid);
        values.put("PatternGUID", this.patternGuid);
        values.put("EffectType", this.effectType);
        values.put("ColorCount", this.colorCount);
        values.put("ColorSetGUID", this.colorSetGuid);
        values.put("Intensity", this.intensity);
        values.put("ListOrder", this.listOrder);
        values.put("ExtraData", this.extraData);
        values.put("Ext_1", this.ext1);
        values.put("Ext_2", this.ext2);

        return values;
    }

    /**
     * The four identifiers are required through the constructor. Every other field stays null
     * unless its setter is called, except ext2, which starts as "".
     */
    public static class TemplateEffectBuilder {
        private final String guid;
        private final String presetGuid;
        private final String patternGuid;
        private final String effectType;
        private String colorCount;
        private String colorSetGuid;
        private String intensity;
        private String listOrder;
        private String ext1;
        private String ext2 = "";
        private String extraData;


        public TemplateEffectBuilder(String guid, String presetGuid, String patternGuid,
                                     String effectType) {
            this.guid = guid;
            this.presetGuid = presetGuid;
            this.patternGuid = patternGuid;
            this.effectType = effectType;
        }

        /**
         * The color set identifier and the color count are always set together.
         */
        public TemplateEffectBuilder setColorSet(String colorSetGuid, String colorCount) {
            this.colorSetGuid = colorSetGuid;
            this.colorCount = colorCount;
            return this;
        }

        public TemplateEffectBuilder setIntensity(String intensity) {
            this.intensity = intensity;
            return this;
        }

        public TemplateEffectBuilder setListOrder(String listOrder) {
            this.listOrder = listOrder;
            return this;
        }

        public TemplateEffectBuilder setExtraData(String extraData) {
            this.extraData = extraData;
            return this;
        }

        public TemplateEffectBuilder setExt1(String ext1) {
            this.ext1 = ext1;
            return this;
        }

        public TemplateEffect build() {
            return new TemplateEffect(this);
        }
    }

    /**
     * Immutable palette settings; the fields are package-private, so classes in this package can
     * read them directly.
     */
    public static final class PaletteConfig {
        final String paletteGuid;
        final float version;

        final int globalIntensity;
        final int coloredMaskIndex;
        final String position;
        final String foundationIntensityMode;

        public PaletteConfig(String paletteGuid, float version, int globalIntensity, int coloredMaskIndex,
                             String position, String foundationIntensityMode) {
            this.paletteGuid = paletteGuid;
            this.version = version;
            this.globalIntensity = globalIntensity;
            this.coloredMaskIndex = coloredMaskIndex;
            this.position = position;
            this.foundationIntensityMode = foundationIntensityMode;
        }

        public String getPaletteGuid() {
            return paletteGuid;
        }

        public float getVersion() {
            return version;
        }

        public int getGlobalIntensity() {
            return globalIntensity;
        }

        public int getColoredMaskIndex() {
            return coloredMaskIndex;
        }

        public String getPosition() {
            return position;
        }

        public String getFoundationIntensityMode() {
            return foundationIntensityMode;
        }

        /**
         * JSONObject.put widens version to a double, so 1.1f is written as about
         * 1.100000023841858, and fromJson parses that text back to 1.1f. A null position or mode
         * removes that key, which fromJson then reads as "". A non-finite version makes put throw,
         * and the error is rethrown through Exceptions.propagate.
         */
        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("palette_guid", paletteGuid);
                json.put("version", version);
                json.put("global_intensity", globalIntensity);
                json.put("colored_mask_index", coloredMaskIndex);
                json.put("position", position);
                json.put("foundation_intensity_mode", foundationIntensityMode);
                return json;
            } catch (Throwable e) {
                throw Exceptions.propagate(e);
            }
        }

        /**
         * Missing version text becomes -1f through parseFloatOrDefault, so the default intensity
         * from the builder never reaches the result. optInt gives 0, not the builder's -1, when
         * global_intensity is missing or not numeric. Malformed JSON or a non-numeric version
         * throws through Exceptions.propagate.
         */
        public static PaletteConfig fromJson(String jsonString) {
            try {
                JSONObject json = new JSONObject(jsonString);

                return new PaletteConfigBuilder()
                        .setPaletteGuid(json.optString("palette_guid"))
                        .setVersion(TemplateConsts.parseFloatOrDefault(json.optString("version")))
                        .setGlobalIntensity(json.optInt("global_intensity"))
                        .setColoredMaskIndex(json.optInt("colored_mask_index"))
                        .setPosition(json.optString("position"))
                        .setFoundationIntensityMode(json.optString("foundation_intensity_mode"))
                        .build();
            } catch (Throwable e) {
                throw Exceptions.propagate(e);
            }
        }

        /**
         * Defaults: version is the shared default intensity read when the builder is created,
         * global intensity is -1, mask index is 0, position and mode are "", and the palette guid
         * is null until set.
         */
        public static final class PaletteConfigBuilder {
            private String paletteGuid;
            private float version = TemplateConsts.getDefaultIntensity();
            private int globalIntensity = -1;
            private int coloredMaskIndex;
            private String position = "";
            private String foundationIntensityMode = "";

            public PaletteConfigBuilder setPaletteGuid(String paletteGuid) {
                // Null becomes "", so the guid of a built config is null only when this setter was
                // never called.
                this.paletteGuid = paletteGuid == null ? "" : paletteGuid;

                return this;
            }

            public PaletteConfigBuilder setVersion(float version) {
                this.version = version;
                return this;
            }

            public PaletteConfigBuilder setGlobalIntensity(int globalIntensity) {
                this.globalIntensity = globalIntensity;
                return this;
            }

            public PaletteConfigBuilder setColoredMaskIndex(int coloredMaskIndex) {
                this.coloredMaskIndex = coloredMaskIndex;

                return this;
            }

            public PaletteConfigBuilder setPosition(String position) {
                this.position = position;

                return this;
            }

            public PaletteConfigBuilder setFoundationIntensityMode(String mode) {
                this.foundationIntensityMode = mode;

                return this;
            }

            public PaletteConfig build() {
                return new PaletteConfig(paletteGuid, version, globalIntensity, coloredMaskIndex,
                        position, foundationIntensityMode);
            }
        }
    }

    /**
     * Immutable intensity, hidden intensity and radius values, where -1 means unset.
     */
    public static final class EffectParams {
        final int intensity;
        final int hiddenIntensity;
        final int radius;

        public EffectParams(int intensity, int hiddenIntensity, int radius) {
            this.intensity = intensity;
            this.hiddenIntensity = hiddenIntensity;
            this.radius = radius;
        }

        public int getIntensity() {
            return intensity;
        }

        public int getHiddenIntensity() {
            return hiddenIntensity;
        }

        public int getRadius() {
            return radius;
        }

        public JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("intensity", intensity);
                json.put("hidden_intensity", hiddenIntensity);
                json.put("radius", radius);
                return json;
            } catch (Throwable e) {
                throw Exceptions.propagate(e);
            }
        }

        /**
         * Each field is read as text and parsed with parseIntOrDefault, so a missing key gives -1.
         * Example: {"intensity":50} yields intensity 50, hidden intensity -1 and radius -1. A
         * value stored as 50.5 has the text "50.5" and throws NumberFormatException, which is
         * rethrown through Exceptions.propagate.
         */
        public static EffectParams fromJson(String jsonString) {
            try {
                JSONObject json = new JSONObject(jsonString);
                return new EffectParamsBuilder()
                        .setIntensity(TemplateConsts.parseIntOrDefault(json.optString("intensity")))
                        .setHiddenIntensity(TemplateConsts.parseIntOrDefault(json.optString("hidden_intensity")))
                        .setRadius(TemplateConsts.parseIntOrDefault(json.optString("radius")))
                        .build();
            } catch (Throwable e) {
                throw Exceptions.propagate(e);
            }
        }

        /**
         * Every field starts at -1, so any setter left uncalled keeps the unset marker.
         */
        public static class EffectParamsBuilder {
            private int intensity = -1;
            private int hiddenIntensity = -1;
            private int radius = -1;

            public EffectParamsBuilder setIntensity(int intensity) {
                this.intensity = intensity;
                return this;
            }

            public EffectParamsBuilder setHiddenIntensity(int hiddenIntensity) {
                this.hiddenIntensity = hiddenIntensity;

                return this;
            }

            public EffectParamsBuilder setRadius(int radius) {
                this.radius = radius;

                return this;
            }

            public EffectParams build() {
                return new EffectParams(intensity, hiddenIntensity, radius);
            }
        }
    }
}
