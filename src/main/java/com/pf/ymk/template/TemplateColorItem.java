package com.pf.ymk.template;

import android.content.ContentValues;

/**
 * A mask of a makeup pattern: its index, image, placement (JSON), thumbnail, colour palette, 3D
 * model and occluder paths, and hair warping strength.
 */
public final class TemplateColorItem {
    private final String patternGuid;
    private final String index;
    private final String src;
    private final String properties;
    private final String thumbnail;
    private final String paletteGuid;
    private final String obbPath;
    private final String occluderPath;
    private final int hairWarpingStrength;

    public TemplateColorItem(String patternGuid, String index, String src, String properties, String thumbnail,
                             String paletteGuid, String obbPath, String occluderPath, int hairWarpingStrength) {
        this.patternGuid = patternGuid;
        this.index = index;
        this.src = src;
        this.properties = properties;
        this.thumbnail = thumbnail;
        this.paletteGuid = paletteGuid;
        this.obbPath = obbPath;
        this.occluderPath = occluderPath;
        this.hairWarpingStrength = hairWarpingStrength;
    }

    /** Keys are the columns of the MaskInfo table. */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("PatternGUID", patternGuid);
        values.put("MaskIndex", index);
        values.put("Src", src);
        values.put("Properties", properties);
        values.put("Thumbnail", thumbnail);
        values.put("PaletteGUID", paletteGuid);
        values.put("ObbPath", obbPath);
        values.put("OccluderPath", occluderPath);
        values.put("HairWarpingStrength", hairWarpingStrength);
        return values;
    }
}
