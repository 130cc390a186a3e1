package com.pf.common.utility;

import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.view.Window;

import com.pf.common.AppContext;

public class NotchCompat {
    private static final boolean hasNotch;

    static {
        // Read once when the class loads, so AppContext.getContext() must already return a context. Only
        // devices that report this feature get the style.
        hasNotch = AppContext.getContext().getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    static void applyNotchStyle(@NonNull Window window, @ColorRes int color) {
        if (hasNotch) {
            StatusBarUtils.clearTranslucentFlag(window);
            StatusBarUtils.setStatusBarColor(window, color);
        }
    }
}
