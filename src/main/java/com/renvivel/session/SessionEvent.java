/*
 * Describes an analytics event by name, optional parameters and priority. Static fields hold
 * launch source and id, referrer data and the current session id and index, shared by every event.
 * sessionListener copies the session values in when a session starts. addSessionParams stamps
 * these shared values into the event's parameters and hands it to EventSender, so setters must run
 * before it to take effect.
 */
package com.renvivel.session;

import android.text.TextUtils;

import com.torletro.uma.countly.UmaTracker;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class SessionEvent {
    protected final String eventName;
    protected Map<String, String> params;
    protected int priority;

    private static String initialSource = "direct_launch";
    private static String initialId;
    private static String referrerSource = "direct_launch";
    private static String referrerId = "";
    private static String sessionId = "";
    private static String sessionIndex = "";
    public static boolean pushLaunched;

    /**
     * Only a session start updates state; after a session ends the last id and index stay, so
     * events sent later still carry them.
     */
    public static final UmaTracker.SessionListener sessionListener = new UmaTracker.SessionListener() {
        @Override
        public void onSessionStart(String sessionId, String sessionIndex) {
            SessionEvent.sessionId = sessionId;
            SessionEvent.sessionIndex = sessionIndex;
        }

        @Override
        public void onSessionEnd(String sessionId, String sessionIndex) {

        }
    };

    public SessionEvent(String eventName) {
        this.eventName = eventName;
        this.params = null;
        priority = 1;
    }

    public String getEventName() {
        return eventName;
    }

    public Map<String, String> getParams() {
        return params;
    }

    /**
     * Requires a non-null map. Null-valued entries are removed from the passed map itself, which
     * is then kept by reference. For {a:"1", b:null} params becomes {a:"1"}; for {b:null} it
     * becomes null.
     */
    public void setParams(Map<String, String> params) {
        // clean up the null values
        Collection<String> nullValueKeys = new ArrayList<>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (value == null) {
                nullValueKeys.add(key);
            }
        }
        for (String key : nullValueKeys) {
            params.remove(key);
        }

        if (params.isEmpty()) {
            this.params = null;
        } else {
            this.params = params;
        }
    }

    public int getPriority() {
        return priority;
    }

    /**
     * A null or empty id is stored as "", which makes addSessionParams leave out initial_id.
     */
    public static void setPushInitialId(String id) {
        initialSource = "push_notification";
        initialId = TextUtils.isEmpty(id) ? "" : id;
        pushLaunched = true;
    }

    /**
     * Stores values unchecked. A null source is sent as "direct_launch", and a null or empty id is
     * left out when parameters are stamped.
     */
    public static void setInitialSourceAndId(String source, String id) {
        initialSource = source;
        initialId = id;
    }

    /**
     * Overwrites these keys on each call, and each call sends the event again.
     */
    public void addSessionParams() {

        if (params == null) {
            params = new HashMap<>();
        }

        params.put("initial_source", initialSource != null ? initialSource : "direct_launch");
        if (!TextUtils.isEmpty(initialId)) {
            params.put("initial_id", initialId);
        }
        params.put("session_id", sessionId);
        params.put("session_id_idx", sessionIndex);
        EventSender.send(this);
    }

    public static String getInitialId() {
        return initialId;
    }

    public static void setInitialId(String initialId) {
        SessionEvent.initialId = initialId;
    }

    public static String getInitialSource() {
        return initialSource;
    }

    public static void setInitialSource(String initialSource) {
        SessionEvent.initialSource = initialSource;
    }

    /**
     * A null or empty id is ignored and the previous value kept; setReferrerSource follows the
     * same rule.
     */
    public static void setReferrerId(String id) {
        referrerId = TextUtils.isEmpty(id) ? referrerId : id;
    }

    public static void setReferrerSource(String source) {
        referrerSource = TextUtils.isEmpty(source) ? referrerSource : source;
    }

    public static String getReferrerSource() {
        return referrerSource;
    }

    public static String getReferrerId() {
        return referrerId;
    }
}
