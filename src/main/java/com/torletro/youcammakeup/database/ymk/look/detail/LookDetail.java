package com.torletro.youcammakeup.database.ymk.look.detail;

import android.content.ContentValues;

/**
 * A look (a preset of effects) as a template describes it; made by LookBuilder.
 */
public final class LookDetail {
    final String guid;
    float version;
    String name;
    String description;
    String thumbnail;
    String previewImage;
    String sourceType;
    String supportedMode;
    boolean downloaded;
    String extra;

    LookDetail(String guid) {
        this.guid = guid;
    }

    /** Keys are the columns of the LookInfo table; the name and description are JSON by locale. */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("GUID", guid);
        values.put("Version", version);
        values.put("Name", name);
        values.put("Description", description);
        values.put("Thumbnail", thumbnail);
        values.put("PreviewImage", previewImage);
        values.put("Source", sourceType);
        values.put("SupportedMode", supportedMode);
        values.put("Downloaded", downloaded);
        values.put("Extra", extra);
        return values;
    }
}
