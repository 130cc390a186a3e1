package com.pf.ymk.template;

import android.content.ContentValues;

/**
 * A makeup pattern of a template: its type, name (JSON), thumbnail, source, supported mode,
 * version, whether it was downloaded, SKU, intent (JSON), default colour and display flags.
 */
public final class TemplateMakeup {
    private final String guid;
    private final String type;
    private final String name;
    private final String thumbnail;
    private final String source;
    private final String supportMode;
    private final float version;
    private final boolean downloaded;
    private final String skuGuid;
    private final String intent;
    private final String defaultColor;
    private final String defaultColorGuid;
    private final String textureSupportedMode;
    private final String hiddenInRoom;

    public TemplateMakeup(String guid, String type, String name, String thumbnail, String source, String supportMode,
                          float version, boolean downloaded, String skuGuid, String intent, String defaultColor,
                          String defaultColorGuid, String textureSupportedMode, String hiddenInRoom) {
        this.guid = guid;
        this.type = type;
        this.name = name;
        this.thumbnail = thumbnail;
        this.source = source;
        this.supportMode = supportMode;
        this.version = version;
        this.downloaded = downloaded;
        this.skuGuid = skuGuid;
        this.intent = intent;
        this.defaultColor = defaultColor;
        this.defaultColorGuid = defaultColorGuid;
        this.textureSupportedMode = textureSupportedMode;
        this.hiddenInRoom = hiddenInRoom;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    /** Keys are the columns of the PatternInfo table. */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("GUID", guid);
        values.put("Type", type);
        values.put("Name", name);
        values.put("Thumbnail", thumbnail);
        values.put("Source", source);
        values.put("SupportMode", supportMode);
        values.put("Version", version);
        values.put("Downloaded", downloaded);
        values.put("SkuGUID", skuGuid);
        values.put("Intent", intent);
        values.put("DefaultColor", defaultColor);
        values.put("DefaultColorGUID", defaultColorGuid);
        values.put("TextureSupportedMode", textureSupportedMode);
        values.put("HiddenInRoom", hiddenInRoom);
        return values;
    }
}
