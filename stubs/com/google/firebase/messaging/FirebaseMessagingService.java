// Stand-in for Firebase Cloud Messaging's service (firebase-messaging of the FirebaseInstanceIdService
// era, not served here). Android starts it with a message intent (action
// "com.google.firebase.MESSAGING_EVENT"); it hands the intent's extras, as a RemoteMessage, to
// onMessageReceived. No Google service sends messages here.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onMessageReceived(new RemoteMessage(intent.getExtras() != null ? intent.getExtras() : new Bundle()));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
