package com.torletro.beautycircle.utility;

import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells the screens that are open of a change that one of them made, such as a follow.
 */
public final class RefreshManager {
    public interface Listener {
        void onRefresh(Bundle data);
    }

    /**
     * Follows and unfollows: {"followFlag": boolean, "userId": long}.
     */
    public static final Channel followState = new Channel();

    private RefreshManager() {
    }

    public static final class Channel {
        private final List<Listener> listeners = new CopyOnWriteArrayList<>();

        public void register(Listener listener) {
            listeners.add(listener);
        }

        public void unregister(Listener listener) {
            listeners.remove(listener);
        }

        public void refresh(Bundle data) {
            for (Listener listener : listeners) {
                listener.onRefresh(data);
            }
        }
    }
}
