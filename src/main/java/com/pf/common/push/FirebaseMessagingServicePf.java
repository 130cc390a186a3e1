/*
 * Receives Firebase messages, wraps each in a message object whose fields are read from the
 * message's data map, logs it and passes it to the current push handler. The wrapper maps each
 * field to a fixed data key, turns a non-empty link into a Uri, and reports the raw data as both a
 * map and a JSON string.
 */
package com.pf.common.push;

import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pf.common.utility.Log;

import java.util.Map;

import org.json.JSONObject;

public class FirebaseMessagingServicePf extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        PushManager.PushMessage message = new FirebaseMessage(remoteMessage);
        Log.debug(TAG, "onMessageReceived " + message);
        PushManager.getHandler().handle(PfPushProviders.FIREBASE, this, message);
    }

    private static final String TAG = "FirebaseMessagingServicePf";


    private static class FirebaseMessage extends BasePushMessage {

        private final RemoteMessage remoteMessage;

        FirebaseMessage(RemoteMessage remoteMessage) {
            this.remoteMessage = remoteMessage;
        }

        @Override
        public String getToken() {
            // Uses the Firebase message id; a null message gives an empty id.
            return remoteMessage != null ? remoteMessage.getMessageId() : "";
        }

        @Override
        public String getTitle() {
            return getDataValue("Title", "");
        }

        @Override
        public String getBody() {
            return getDataValue("Msg", "");
        }

        @Override
        public String getTicker() {
            return getDataValue("TickerText", "");
        }

        @Nullable
        @Override
        public Uri getLink() {
            String value = getDataValue("Link", "");
            // TextUtils.isEmpty treats both null and "" as empty, so a missing or blank link
            // yields null rather than an empty Uri.
            return !TextUtils.isEmpty(value) ? Uri.parse(value) : null;
        }

        @Override
        public String getNid() {
            return getDataValue("Nid", "");
        }

        @Override
        public String getIid() {
            return getDataValue("iid", "");
        }

        @Override
        public Object getRawData() {
            return remoteMessage;
        }

        @Override
        public Map<String, String> getData() {
            // Unlike the field getters, this has no null guard on remoteMessage.
            return remoteMessage.getData();
        }

        @Override
        public String toJsonString() {
            try {
                // A null key in the map makes the JSON conversion throw, and a fixed text is
                // returned instead.
                return new JSONObject(getData()).toString();
            } catch (NullPointerException e) {
                return "Firebase map is not correct, some key is null";
            }
        }

        @Override
        public boolean isSilent() {
            try {
                // parseBoolean is true only for "true" in any letter case; "yes", "1" or a missing
                // key (null) all give false.
                return Boolean.parseBoolean(getDataValue("IsSilent", "false"));
            } catch (Throwable e) {
                return false;
            }
        }

        private boolean hasData() {
            return remoteMessage != null && remoteMessage.getData() != null;
        }

        private String getDataValue(String key, String fallback) {
            // The fallback is used only when there is no data map at all; if the map exists but
            // lacks the key, get returns null instead.
            return hasData() ? remoteMessage.getData().get(key) : fallback;
        }
    }
}
