package com.pf.common.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences based data store. Data will be persisted in {@link SharedPreferences}.
 * This is a basic wrapper around preferences and should work in most situations.
 * However, if for advanced usages not provided by this class, application can always resort to using
 * {@link SharedPreferences} directly.
 */
public class PreferencesStore extends PreferenceHolderBase {

    private final SharedPreferences prefs;

    public PreferencesStore(final String name) {
        // Every store created with the same name uses the preferences instance returned for that
        // name.
        prefs = AsyncSharedPreferences.getInstance(name);
    }

    @Deprecated
    public PreferencesStore(Context context, final String name) {
        this(name);
    }

    @Override
    protected final SharedPreferences getPrefs() {
        return prefs;
    }

    @Override
    protected Object getValue() {
        // Returns the same object as getPrefs.
        return getPrefs();
    }
}
