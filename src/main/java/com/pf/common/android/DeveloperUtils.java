/*
 * Caches a developer-mode flag that is loaded from preferences on first use, falling back to the
 * debug-build default when nothing is stored.
 */
package com.pf.common.android;

import com.pf.common.utility.Log;
import com.pf.common.utility.PreferencesStore;

public class DeveloperUtils {
    private static final Object lock = new Object();
    /**
     * Volatile so the unsynchronized first check sees a finished load; the lock keeps two threads
     * from loading at the same time.
     */
    private static volatile boolean initialized = false;
    private static boolean developerMode;

    public static void setDeveloperMode(boolean enabled) {
        // Changes only the cached value; if called before the first isDeveloperMode, that first
        // call overwrites it with the loaded value.
        developerMode = enabled;
    }

    public static boolean isDeveloperMode() {
        if (initialized) {
            return developerMode;
        }

        synchronized (lock) {
            if (initialized) {
                return developerMode;
            }
            PreferencesStore prefs = new PreferencesStore(com.pf.common.AppContext.getContext(), "PREF_DEVELOPER_TAG");
            final boolean isEnabled;
            if (prefs.contains("PREF_KEY_DEVELOPER_MODE")) {
                isEnabled = prefs.getBoolean("PREF_KEY_DEVELOPER_MODE", false);
            } else {
                // No stored value, fall back to the build default
                isEnabled = com.pf.common.AppContext.isDebugBuild();
            }
            setDeveloperMode(isEnabled);
            Log.info("DeveloperUtils", "Inited DeveloperUtils");

            initialized = true;
            return developerMode;
        }
    }

    public static void saveDeveloperMode(boolean isDeveloperMode) {
        // Only persists the value; once isDeveloperMode has loaded in this process the flag is
        // never reread, so the cached value stays as it was.
        PreferencesStore prefs = new PreferencesStore(com.pf.common.AppContext.getContext(), "PREF_DEVELOPER_TAG");
        prefs.putBoolean("PREF_KEY_DEVELOPER_MODE", isDeveloperMode);
    }

    // Does nothing.
    @Deprecated
    public static void ignoreDeveloperMode(boolean developerMode) {
    }
}
