package com.torletro.youcammakeup.utility;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

/**
 * Sends the user to this app's store page to rate it.
 */
public final class RatingPolicy {
    private RatingPolicy() {
    }

    /** False when no app can open the store page. */
    public static boolean openStorePage(Activity activity) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=" + activity.getPackageName())));
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
