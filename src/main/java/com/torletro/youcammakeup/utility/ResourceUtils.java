package com.torletro.youcammakeup.utility;

import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;

import com.pf.common.AppContext;

public final class ResourceUtils {
    private ResourceUtils() {
    }

    public static int getColor(@ColorRes int colorResId) {
        return ContextCompat.getColor(AppContext.getContext(), colorResId);
    }
}
