package com.torletro.youcammakeup.database.ymk.look.detail;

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
}
