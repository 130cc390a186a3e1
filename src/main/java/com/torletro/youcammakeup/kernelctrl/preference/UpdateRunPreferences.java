/*
 * Keeps one persisted boolean per update step in the quick-launch preferences, so a caller can
 * check whether a step has run and mark it done afterwards.
 */
package com.torletro.youcammakeup.kernelctrl.preference;

public final class UpdateRunPreferences {

    //APP_VERSION 4.6
    public static void markRun4_6Update() {
        // Only ever writes true; nothing here clears the flag again.
        QuickLaunchPreferenceHelper.setBoolean("HAS_RUN_4_6_UPDATE", true);
    }

    /**
     * Returns false until the matching mark call has stored true.
     */
    public static boolean hasRun4_6Update() {
        return QuickLaunchPreferenceHelper.getBoolean("HAS_RUN_4_6_UPDATE", false);
    }

    //APP_VERSION 4.8
    public static void markRun4_8Update() {
        QuickLaunchPreferenceHelper.setBoolean("HAS_RUN_4_8_UPDATE", true);
    }

    public static boolean hasRun4_8Update() {
        return QuickLaunchPreferenceHelper.getBoolean("HAS_RUN_4_8_UPDATE", false);
    }

    //APP_VERSION 4.11
    public static void markRun4_11Update() {
        QuickLaunchPreferenceHelper.setBoolean("HAS_RUN_4_11_UPDATE", true);
    }

    public static boolean hasRun4_11Update() {
        return QuickLaunchPreferenceHelper.getBoolean("HAS_RUN_4_11_UPDATE", false);
    }

    //APP_VERSION 4.14
    public static void markRun4_14Update() {
        QuickLaunchPreferenceHelper.setBoolean("HAS_RUN_4_14_UPDATE", true);
    }

    public static boolean hasRun4_14Update() {
        return QuickLaunchPreferenceHelper.getBoolean("HAS_RUN_4_14_UPDATE", false);
    }

    //APP_VERSION 5.1
    public static void markRun5_1Update() {
        // Both methods of a step must use the same key string, since the pair is matched only by
        // that text.
        QuickLaunchPreferenceHelper.setBoolean("HAS_RUN_5_1_UPDATE", true);
    }

    public static boolean hasRun5_1Update() {
        return QuickLaunchPreferenceHelper.getBoolean("HAS_RUN_5_1_UPDATE", false);
    }
}
