package com.pf.common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.google.firebase.iid.FirebaseInstanceId;
import com.torletro.youcammakeup.PushNotifier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private final List<String> seen = new ArrayList<>();

    /** Records what reaches the handlers, then lets the app's own handler show it. */
    @Before
    public void setUp() {
        PushManager.PushHandler recorder = new PushManager.PushHandler() {
            @Override
            public void onProviderToken(@NonNull PushProvider provider, PushManager.TokenSource token) {
                seen.add(provider.name() + " token " + token.getToken());
            }

            @Override
            public boolean handle(@NonNull PushProvider provider, Context context, PushManager.PushMessage message) {
                seen.add(provider.name() + " " + message.getTitle());
                return false;
            }
        };
        PushManager.initialize(app, new PushManager.PushHandler.CompositeHandler(Arrays.asList(recorder, new PushNotifier())));
        // Starting the providers reported the token that Firebase already has.
        assertEquals(Arrays.asList("FIREBASE token " + FirebaseInstanceId.getInstance().getToken()), seen);
        seen.clear();
    }

    @After
    public void tearDown() {
        PushManager.setEnabled(true);
    }

    private void deliver(String title, String silent) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("google.message_id", "m1").putExtra("Title", title).putExtra("Msg", "Ann is live")
                .putExtra("Nid", "42").putExtra("Link", "ymk://live/101").putExtra("IsSilent", silent);
        Robolectric.buildService(FirebaseMessagingServicePf.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void aMessageIsShownOnTheDefaultChannel() {
        deliver("Live now", "false");
        assertEquals(Arrays.asList("FIREBASE Live now"), seen);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Channel_Default", shown.get(0).getChannelId());
        assertEquals("Live now", shadowOf(shown.get(0)).getContentTitle());
        assertEquals("Ann is live", shadowOf(shown.get(0)).getContentText());
        assertEquals("ymk://live/101", shadowOf(shown.get(0).contentIntent).getSavedIntent().getDataString());
    }

    @Test
    public void aNewTokenReachesTheHandlers() {
        Robolectric.buildService(FirebaseInstanceIDServicePf.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);
        assertEquals(Arrays.asList("FIREBASE token " + FirebaseInstanceId.getInstance().getToken()), seen);
    }

    @Test
    public void silentMessagesAndDisabledPushShowNothing() {
        deliver("Quiet", "true");
        assertEquals(Arrays.asList("FIREBASE Quiet"), seen);
        PushManager.setEnabled(false);
        deliver("Off", "false");
        assertEquals(1, seen.size());
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());
        PushManager.setEnabled(true);
        deliver("On", "false");
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }
}
