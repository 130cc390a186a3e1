package com.pf.common.utility;

import android.app.Activity;

/**
 * Tells whether an Activity can still take the user's input: it exists and is neither finishing
 * nor destroyed.
 */
public final class InteractionChecker {
    private final Activity activity;

    private InteractionChecker(Activity activity) {
        this.activity = activity;
    }

    public static InteractionChecker of(Activity activity) {
        return new InteractionChecker(activity);
    }

    public boolean isAlive() {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public boolean isUserInteracting() {
        return isAlive();
    }
}
