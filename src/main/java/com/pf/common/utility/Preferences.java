package com.pf.common.utility;

import android.content.SharedPreferences;

/**
 * The app's preferences, read and edited as {@link SharedPreferences}.
 */
public interface Preferences extends SharedPreferences {
}
