package com.torletro.youcammakeup.database.ymk.look;

/**
 * The category a look is listed under: the look, its type and the category's default name; the
 * last four fields are filled by a server's category list, which a template does not carry.
 */
public final class LookCategory {
    private final String lookGuid;
    private final String lookType;
    private final String name;
    private final String categoryId;
    private final String thumbnail;
    private final String order;
    private final String extra;

    public LookCategory(String lookGuid, String lookType, String name, String categoryId, String thumbnail,
                        String order, String extra) {
        this.lookGuid = lookGuid;
        this.lookType = lookType;
        this.name = name;
        this.categoryId = categoryId;
        this.thumbnail = thumbnail;
        this.order = order;
        this.extra = extra;
    }
}
