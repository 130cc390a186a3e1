package com.torletro.youcammakeup.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.StringRes;

/**
 * Opens action URLs: the app's own ymk:// actions reach the screen registered for the action, and
 * any other URL (market://, http://) the app that views it.
 */
public final class ActionUrlHelper {
    private ActionUrlHelper() {
    }

    /**
     * The extras of the given intent go along with the URL. Throws ActivityNotFoundException when
     * nothing opens the URL.
     */
    public static void openActionUrl(String url, Activity activity, Intent intent) throws ActivityNotFoundException {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtras(intent));
    }

    public static void showErrorDialog(Activity activity, @StringRes int messageResId, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(messageResId)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }
}
