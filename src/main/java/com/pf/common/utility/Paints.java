package com.pf.common.utility;

import android.graphics.Paint;

/**
 * Paints for the widgets' own drawing.
 */
public final class Paints {
    private Paints() {
    }

    /** A new paint with smooth edges and filtered bitmaps. */
    public static Paint newPaint() {
        return new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    }
}
