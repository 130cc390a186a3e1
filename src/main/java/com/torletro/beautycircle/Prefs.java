package com.torletro.beautycircle;

import com.pf.common.utility.PreferencesStore;

/**
 * The beauty circle's preferences.
 */
public final class Prefs {
    private static PreferencesStore store;

    private Prefs() {
    }

    public static synchronized PreferencesStore get() {
        if (store == null) {
            store = new PreferencesStore("BeautyCirclePrefs");
        }
        return store;
    }
}
