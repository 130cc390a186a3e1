/*
 * Reads the Intent stored in the SENDER_INTENT extra of an activity's launch intent to test that
 * it exists, compare its package, or build an intent that starts its component in a new task.
 */
package com.torletro.youcammakeup;

import android.app.Activity;
import android.content.Intent;

public final class SenderIntentUtils {
    public static Intent createReturnIntent(Activity activity) {
        Intent intent = activity.getIntent();
        // The extra must be present and carry a component, so callers check hasSenderIntent first.
        Intent senderIntent = intent.getParcelableExtra("SENDER_INTENT");
        Intent returnIntent = new Intent();
        returnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        returnIntent.setClassName(
                senderIntent.getComponent().getPackageName(), senderIntent.getComponent().getClassName());
        return returnIntent;
    }

    public static boolean hasSenderIntent(Activity activity) {
        Intent intent = activity.getIntent();
        return intent.getParcelableExtra("SENDER_INTENT") != null;
    }

    public static boolean isSenderPackage(Activity activity, String packageName) {
        Intent intent = activity.getIntent();
        Intent senderIntent = intent.getParcelableExtra("SENDER_INTENT");
        if (senderIntent != null) {
            return packageName.equals(senderIntent.getComponent().getPackageName());
        }
        return false;
    }
}
