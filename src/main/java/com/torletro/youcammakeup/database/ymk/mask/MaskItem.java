package com.torletro.youcammakeup.database.ymk.mask;

import android.content.ContentValues;

import com.pf.ymk.template.TemplateColorItem;

/**
 * A tattoo mask of a makeup pattern: its index, image and placement (JSON).
 */
public final class MaskItem {
    private final String patternGuid;
    private final String index;
    private final String src;
    private final String properties;
    private final String ext1;
    private final String ext2;

    public MaskItem(String patternGuid, String index, String src, String properties, String ext1, String ext2) {
        this.patternGuid = patternGuid;
        this.index = index;
        this.src = src;
        this.properties = properties;
        this.ext1 = ext1;
        this.ext2 = ext2;
    }

    /** A row of the MaskInfo table: a mask with no thumbnail, palette or 3D model. */
    public ContentValues toContentValues() {
        return new TemplateColorItem(patternGuid, index, src, properties, "", "", "", "", -1).toContentValues();
    }
}
