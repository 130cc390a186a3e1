package com.torletro.youcammakeup.utility;

/**
 * Converts between a 0 to 200 seek bar position and an intensity from -100 to 100.
 */
public final class IntensityUtils {
    private IntensityUtils() {
    }

    public static int progressToIntensity(int progress) {
        return progress - 100;
    }

    public static int intensityToProgress(int intensity) {
        return intensity + 100;
    }
}
