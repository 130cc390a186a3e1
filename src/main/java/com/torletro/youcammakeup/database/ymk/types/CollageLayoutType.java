package com.torletro.youcammakeup.database.ymk.types;

/**
 * The layout of a collage; NONE is what CategoryFilter uses when no collage is filtered.
 */
public enum CollageLayoutType {
    NONE
}
