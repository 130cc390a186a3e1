/*
 * Collage styles; CategoryFilter uses NONE when no collage applies.
 */
package com.torletro.youcammakeup.database.ymk.types;

public enum CollageType {
    CLASSIC,
    MODERN,
    NONE
}
