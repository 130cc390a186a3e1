package com.pf.common;

/**
 * Loads the native helpers of com.pf.common (pixel locking, native JPEG encoding). This build
 * ships no native library, so both methods report false and the callers take the fallbacks their
 * comments describe: Bitmap.compress for JPEG, and an UnsatisfiedLinkError on first use of
 * Bitmaps.lockPixels.
 */
public final class NativeLoader {
    private NativeLoader() {
    }

    public static boolean load() {
        return false;
    }

    public static boolean isLoaded() {
        return false;
    }
}
