package com.pf.common.utility;

import android.util.DisplayMetrics;

import com.pf.common.AppContext;

/**
 * Sizes of the screen.
 */
public final class DisplayUtils {
    private DisplayUtils() {
    }

    /**
     * A size from a design of the given width, scaled to the screen's width in pixels: 1 of a 360
     * design is 2 on a 720-pixel-wide screen.
     */
    public static float scaleDimension(float value, float base) {
        DisplayMetrics metrics = AppContext.getContext().getResources().getDisplayMetrics();
        return value * metrics.widthPixels / base;
    }
}
