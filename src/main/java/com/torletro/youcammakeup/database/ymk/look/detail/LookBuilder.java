package com.torletro.youcammakeup.database.ymk.look.detail;

public final class LookBuilder {
    private final LookDetail look;

    public LookBuilder(String guid) {
        look = new LookDetail(guid);
    }

    public LookBuilder version(float version) {
        look.version = version;
        return this;
    }

    public LookBuilder name(String name) {
        look.name = name;
        return this;
    }

    public LookBuilder description(String description) {
        look.description = description;
        return this;
    }

    public LookBuilder thumbnail(String thumbnail) {
        look.thumbnail = thumbnail;
        return this;
    }

    public LookBuilder previewImage(String previewImage) {
        look.previewImage = previewImage;
        return this;
    }

    public LookBuilder sourceType(String sourceType) {
        look.sourceType = sourceType;
        return this;
    }

    public LookBuilder supportedMode(String supportedMode) {
        look.supportedMode = supportedMode;
        return this;
    }

    public LookBuilder downloaded(boolean downloaded) {
        look.downloaded = downloaded;
        return this;
    }

    public LookBuilder extra(String extra) {
        look.extra = extra;
        return this;
    }

    /** Each call returns the same look, which later calls on this builder change. */
    public LookDetail build() {
        return look;
    }
}
