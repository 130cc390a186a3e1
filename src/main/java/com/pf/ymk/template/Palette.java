package com.pf.ymk.template;

import android.content.ContentValues;

/**
 * A colour palette of a template: its colour set, size, name and where it came from. The three
 * extension fields carry the makeup type, the colour number and the sub-type.
 */
public final class Palette {
    private final String guid;
    private final String colorSetGuid;
    private final int colorCount;
    private final String name;
    private final String thumbnail;
    private final String source;
    private final float version;
    private final int order;
    private final boolean isNew;
    private final String skuGuid;
    private final String ext1;
    private final String ext2;
    private final String ext3;

    public Palette(String guid, String colorSetGuid, int colorCount, String name, String thumbnail, String source,
                   float version, int order, boolean isNew, String skuGuid, String ext1, String ext2, String ext3) {
        this.guid = guid;
        this.colorSetGuid = colorSetGuid;
        this.colorCount = colorCount;
        this.name = name;
        this.thumbnail = thumbnail;
        this.source = source;
        this.version = version;
        this.order = order;
        this.isNew = isNew;
        this.skuGuid = skuGuid;
        this.ext1 = ext1;
        this.ext2 = ext2;
        this.ext3 = ext3;
    }

    public String getGuid() {
        return guid;
    }

    public String getColorSetGuid() {
        return colorSetGuid;
    }

    /** Keys are the columns of Contract.PaletteInfo. */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("GUID", guid);
        values.put("ColorSetGUID", colorSetGuid);
        values.put("ColorCount", colorCount);
        values.put("Name", name);
        values.put("Thumbnail", thumbnail);
        values.put("Source", source);
        values.put("Version", version);
        values.put("PaletteOrder", order);
        values.put("isNew", isNew ? 1 : 0);
        values.put("SkuGUID", skuGuid);
        values.put("Ext1", ext1);
        values.put("Ext2", ext2);
        values.put("Ext3", ext3);
        return values;
    }
}
