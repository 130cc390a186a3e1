package com.torletro.youcammakeup.kernelctrl.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.pf.common.AppContext;
import com.torletro.youcammakeup.setting.PhotoQuality;

/**
 * The editor's settings, kept in the shared preferences file "YMK".
 */
public final class PreferenceHelper {
    private PreferenceHelper() {
    }

    static SharedPreferences preferences() {
        return AppContext.getContext().getSharedPreferences("YMK", Context.MODE_PRIVATE);
    }

    public static void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    /** The stored photo quality; HIGH until one is set. */
    public static PhotoQuality getPhotoQuality() {
        String name = preferences().getString("PHOTO_QUALITY", PhotoQuality.HIGH.name());
        try {
            return PhotoQuality.valueOf(name);
        } catch (IllegalArgumentException e) {
            return PhotoQuality.HIGH;
        }
    }

    public static void setPhotoQuality(PhotoQuality quality) {
        preferences().edit().putString("PHOTO_QUALITY", quality.name()).apply();
    }

    /** Set once saving at ultra high quality has failed. */
    public static boolean isUltraHighFailedOnce() {
        return preferences().getBoolean("ULTRA_HIGH_FAILED_ONCE", false);
    }

    /**
     * The brand page and post that a share to the brand's Facebook page comments on.
     */
    public static final class ShareTargetPrefs {
        private ShareTargetPrefs() {
        }

        public static String getPageId() {
            return preferences().getString("SHARE_TARGET_PAGE_ID", "");
        }

        public static String getPostId() {
            return preferences().getString("SHARE_TARGET_POST_ID", "");
        }
    }
}
