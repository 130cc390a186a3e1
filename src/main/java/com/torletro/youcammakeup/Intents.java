package com.torletro.youcammakeup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.renvivel.beautycircle.R;

/**
 * Intents that open the app's pages.
 */
public final class Intents {
    private Intents() {
    }

    /** Opens a mail to send feedback about the app. */
    public static void openFeedback(Context context) {
        Intent mail = new Intent(Intent.ACTION_SEND)
                .setType("message/rfc822")
                .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.feedback_subject));
        Intent chooser = Intent.createChooser(mail, context.getString(R.string.feedback_subject));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
