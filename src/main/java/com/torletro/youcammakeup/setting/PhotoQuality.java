package com.torletro.youcammakeup.setting;

import android.support.annotation.StringRes;

import com.renvivel.beautycircle.R;

/**
 * The size at which edited photos are saved.
 */
public enum PhotoQuality {
    NORMAL(R.string.setting_photo_quality_normal),
    HIGH(R.string.setting_photo_quality_high),
    ULTRA_HIGH(R.string.setting_photo_quality_ultra_high);

    @StringRes
    private final int labelResId;

    PhotoQuality(@StringRes int labelResId) {
        this.labelResId = labelResId;
    }

    public static PhotoQuality[] getOptions() {
        return values();
    }

    @StringRes
    public int getLabelResId() {
        return labelResId;
    }
}
