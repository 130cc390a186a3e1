package com.torletro.uma.countly;

/**
 * The analytics tracker's session callbacks.
 */
public class UmaTracker {
    public interface SessionListener {
        void onSessionStart(String sessionId, String sessionIndex);

        void onSessionEnd(String sessionId, String sessionIndex);
    }
}
