package com.pf.common.utility;

import android.support.annotation.ColorRes;
import android.graphics.drawable.Drawable;
import android.support.annotation.DimenRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.PluralsRes;
import android.support.annotation.StringRes;

import android.support.v4.content.ContextCompat;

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

    public static String getQuantityString2(@PluralsRes int id, int quantity, Object... args) {
        return AppContext.getContext().getResources().getQuantityString(id, quantity, args);
    }

    public static Drawable getDrawable(@DrawableRes int id) {
        return ContextCompat.getDrawable(AppContext.getContext(), id);
    }
}
