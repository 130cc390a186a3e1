package com.pf.common.utility;

import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.StringRes;

import com.pf.common.AppContext;

/**
 * The app's resources, read through its context.
 */
public final class ResourceUtils {
    private ResourceUtils() {
    }

    public static String getFormattedString(@StringRes int id, Object... args) {
        return AppContext.getContext().getString(id, args);
    }

    public static int getDimensionPixelSize(@DimenRes int id) {
        return AppContext.getContext().getResources().getDimensionPixelSize(id);
    }

    public static int getColor2(@ColorRes int id) {
        return AppContext.getContext().getResources().getColor(id);
    }

    public static String getString2(@StringRes int id) {
        return AppContext.getContext().getString(id);
    }
}
