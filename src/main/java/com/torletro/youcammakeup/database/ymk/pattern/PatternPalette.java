/*
 * Holds one link between a pattern and a palette, with its colour settings, and converts it to
 * ContentValues for writing a database row. All fields are final and set once in the constructor.
 * Only the two GUIDs have getters; the other fields leave the object only through toContentValues.
 */
package com.torletro.youcammakeup.database.ymk.pattern;

import android.content.ContentValues;

public class PatternPalette {
    private final String patternGuid;
    private final String paletteGuid;
    private final String source;
    private final int colorCount;
    private final String colorIntensities;
    private final String radius;
    private final String hiddenIntensity;

    public PatternPalette(String patternGuid, String paletteGuid, String source, int colorCount, String colorIntensities, String radius, String hiddenIntensity) {
        this.patternGuid = patternGuid;
        this.paletteGuid = paletteGuid;
        this.source = source;
        this.colorCount = colorCount;
        this.colorIntensities = colorIntensities;
        this.radius = radius;
        this.hiddenIntensity = hiddenIntensity;
   }

    public String getPatternGuid() {
        return patternGuid;
    }

    public String getPaletteGuid() {
        return paletteGuid;
    }

    /**
     * Keys are the column names. colorCount is stored as an integer, while colour intensities,
     * radius and hidden intensity go in as text exactly as given, null included.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("PatternGUID", patternGuid);
        values.put("PaletteGUID", paletteGuid);
        values.put("Source", source);
        values.put("ColorCount", colorCount);
        values.put("ColorIntensities", colorIntensities);
        values.put("Radius", radius);
        values.put("HiddenIntensity", hiddenIntensity);
        return values;
    }
}
