package com.torletro.you;

import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.renvivel.beautycircle.R;

/**
 * Shares a live through the apps that the user picks. The pick, or a failure to offer any app,
 * is broadcast as ACTION_SHARE_RESULT with the status "success" or "fail".
 */
public final class LiveShareHelper {
    public static final String ACTION_SHARE_RESULT = "com.torletro.you.LIVE_SHARE_RESULT";

    private LiveShareHelper() {
    }

    public static void shareLive(Context context, long liveId, long hostId, String hostName, String title, String hostAvatar) {
        Uri live = new Uri.Builder().scheme(context.getString(R.string.bc_appscheme))
                .authority(context.getString(R.string.bc_host_live)).appendPath(String.valueOf(liveId)).build();
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, title)
                .putExtra(Intent.EXTRA_TEXT, context.getString(R.string.bc_live_share_text, hostName, title, live.toString()));
        PendingIntent picked = PendingIntent.getBroadcast(context, 0, result(context, "success"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        try {
            context.startActivity(Intent.createChooser(send, title, picked.getIntentSender()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            context.sendBroadcast(result(context, "fail"));
        }
    }

    private static Intent result(Context context, String status) {
        return new Intent(ACTION_SHARE_RESULT).setPackage(context.getPackageName()).putExtra("status", status);
    }
}
