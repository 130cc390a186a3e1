package com.pf.common.utility;

import android.content.SharedPreferences;

public interface PreferencesEditor extends SharedPreferences.Editor {
}
