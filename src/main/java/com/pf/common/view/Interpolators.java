/*
 * Holds one shared instance of each interpolator, a linear one and an accelerating one with its
 * default factor, for reuse across animations.
 */
package com.pf.common.view;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

public final class Interpolators {
    public static final Interpolator linear = new LinearInterpolator();
    public static final Interpolator accelerate = new AccelerateInterpolator();
}
