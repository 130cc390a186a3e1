package com.torletro.beautycircle;

/**
 * The grid of the post lists.
 */
public final class GridConfig {
    private GridConfig() {
    }

    public static int getSpanCount() {
        return 2;
    }
}
