package com.torletro.youcammakeup.database.ymk.style;

/**
 * A makeup style of a template: its shape (inner ratio) and feathering.
 */
public final class StyleItem {
    private final String guid;
    private final String name;
    private final String innerRatio;
    private final String featherStrength;
    private final String ext1;
    private final String ext2;
    private final String ext3;

    public StyleItem(String guid, String name, String innerRatio, String featherStrength, String ext1, String ext2, String ext3) {
        this.guid = guid;
        this.name = name;
        this.innerRatio = innerRatio;
        this.featherStrength = featherStrength;
        this.ext1 = ext1;
        this.ext2 = ext2;
        this.ext3 = ext3;
    }
}
