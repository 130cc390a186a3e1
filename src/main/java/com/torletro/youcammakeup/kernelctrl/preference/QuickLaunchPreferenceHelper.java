package com.torletro.youcammakeup.kernelctrl.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.pf.common.AppContext;

/**
 * Flags read at launch, kept in their own small shared preferences file "YMK_QUICK_LAUNCH".
 */
public final class QuickLaunchPreferenceHelper {
    private QuickLaunchPreferenceHelper() {
    }

    private static SharedPreferences preferences() {
        return AppContext.getContext().getSharedPreferences("YMK_QUICK_LAUNCH", Context.MODE_PRIVATE);
    }

    public static void setBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return preferences().getBoolean(key, defaultValue);
    }

    /** The consultation mode, in which the camera's panels show the consultant's layouts. */
    public static final class Consultation {
        private Consultation() {
        }

        public static boolean isEnabled() {
            return getBoolean("CONSULTATION_MODE", false);
        }
    }
}
