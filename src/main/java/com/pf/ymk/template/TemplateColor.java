package com.pf.ymk.template;

import android.content.ContentValues;

/**
 * One colour of a template's colour set: its makeup type, RGB hex code, intensity, source and
 * extra data (ColorInfo.Extra as JSON), and the GUID that a template gave it, if any.
 */
public final class TemplateColor {
    private final String colorSetId;
    private final String type;
    private final String colorCode;
    private final String intensity;
    private final String source;
    private final String extra;
    private final String guid;
    private final String ext2;

    public TemplateColor(String colorSetId, String type, String colorCode, String intensity, String source,
                         String extra, String guid, String ext2) {
        this.colorSetId = colorSetId;
        this.type = type;
        this.colorCode = colorCode;
        this.intensity = intensity;
        this.source = source;
        this.extra = extra;
        this.guid = guid;
        this.ext2 = ext2;
    }

    public String getColorSetId() {
        return colorSetId;
    }

    public String getColorCode() {
        return colorCode;
    }

    public String getIntensity() {
        return intensity;
    }

    public String getExtra() {
        return extra;
    }

    public String getGuid() {
        return guid;
    }

    /** Keys are the columns of the ColorInfo table. */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("Set_GUID", colorSetId);
        values.put("Type", type);
        values.put("Color", colorCode);
        values.put("Intensity", intensity);
        values.put("Source", source);
        values.put("Ext_1", extra);
        values.put("Color_GUID", guid);
        values.put("Ext_2", ext2);
        return values;
    }
}
