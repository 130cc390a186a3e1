package com.torletro.youcammakeup;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;

import com.pf.common.android.PackageUtils;
import com.pf.common.push.PushManager;
import com.pf.common.push.PushProvider;
import com.pf.common.utility.Log;

/**
 * The app's push handler: a message that is not silent is shown as a notification on the default
 * channel, and opens its link when tapped.
 */
public final class PushNotifier implements PushManager.PushHandler {
    private static final String TAG = "PushNotifier";

    @Override
    public void onProviderToken(@NonNull PushProvider provider, PushManager.TokenSource token) {
        Log.info(TAG, provider.name() + " token " + token.getToken());
    }

    @Override
    public boolean handle(@NonNull PushProvider provider, Context context, PushManager.PushMessage message) {
        Log.info(TAG, provider.name() + " message " + message);
        if (message.isSilent()) {
            return false;
        }
        show(context, provider.name(), String.valueOf(message.getNid()).hashCode(), message.getTitle(), message.getBody(),
                message.getTicker(), message.getLink());
        return true;
    }

    static void show(Context context, String tag, int id, String title, String text, String ticker, @Nullable Uri link) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        PackageUtils.NotificationChannelConfig channel = PackageUtils.NotificationChannelConfig.DEFAULT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channel.id, context.getString(channel.nameResId), channel.importance));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channel.id)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(ticker)
                .setAutoCancel(true);
        if (link != null) {
            builder.setContentIntent(PendingIntent.getActivity(context, id, new Intent(Intent.ACTION_VIEW, link),
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        }
        manager.notify(tag, id, builder.build());
    }
}
