package com.torletro.youcammakeup.database.ymk.palette;

import android.content.ContentValues;

/**
 * Links a palette to a style, with the style's inner ratio, feathering and intensity for it.
 */
public final class ColorSetStyle {
    private final String paletteGuid;
    private final String styleGuid;
    private final int innerRatio;
    private final int featherStrength;
    private final int intensity;

    public ColorSetStyle(String paletteGuid, String styleGuid, int innerRatio, int featherStrength, int intensity) {
        this.paletteGuid = paletteGuid;
        this.styleGuid = styleGuid;
        this.innerRatio = innerRatio;
        this.featherStrength = featherStrength;
        this.intensity = intensity;
    }

    /** Keys are the columns of the PaletteStyleInfo table. */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("palette_guid", paletteGuid);
        values.put("style_guid", styleGuid);
        values.put("inner_ratio", innerRatio);
        values.put("feather_strength", featherStrength);
        values.put("intensity", intensity);
        return values;
    }
}
