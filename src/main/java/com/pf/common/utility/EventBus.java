package com.pf.common.utility;

import android.support.annotation.Nullable;

import com.pf.common.concurrent.CallingThread;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

/**
 * Similar to {@link LocalBroadcastManager}, but not depends on Android specific.
 */
public class EventBus {

    /**
     * Keyed by class identity. Listeners receive only dispatches made with exactly the class they
     * registered under, not its subtypes.
     */
    private final Map<Class<? extends Event>, Set<? extends Event>> subscribers = new IdentityHashMap<>();

    public interface Event {
    }

    public interface EventCallback<T extends Event> {
        void onEvent(T t);
    }

    /**
     * Registration of particular event listener, only registered subscribers will received that event type
     * Operations will be synchronized
     */
    public <T extends Event> void register(Class<T> eventType, T listener) {
        synchronized (subscribers) {
            // Identity set: the same instance registered twice is kept once, while equal but
            // distinct instances are both kept.
            getOrCreateSubscribers(eventType).add(listener);
        }
    }

    /**
     * Modified <code>eventType</code> subscribers list if listener is already listening
     * Operations will be synchronized
     */
    public <T extends Event> void unregister(Class<T> eventType, T listener) {
        synchronized (subscribers) {
            Set<T> listenerSet = getSubscribers(eventType);
            if (listenerSet != null) {
                // An emptied set stays in the map, so later dispatches still post a run that calls
                // nothing.
                listenerSet.remove(listener);
            }
        }
    }

    /**
     * Clear all subscriptions in this event bus
     */
    public void clear() {
        synchronized (subscribers) {
            subscribers.clear();
        }
    }

    /**
     * Dispatches an event to the event handlers registered on the main thread.
     */
    public <T extends Event> void dispatchOnMain(Class<T> eventType, final EventCallback<T> callback) {
        dispatch(eventType, callback, CallingThread.MAIN);
    }

    /**
     * Dispatches an event to the event handlers registered on the given thread.
     */
    public <T extends Event> void dispatch(Class<T> eventType, final EventCallback<T> callback, Executor dispatchThread) {
        // Copied under the lock. Listeners added or removed after this point do not affect this
        // dispatch, so a listener removed in the meantime may still be called.
        final Iterable<T> snapshot = snapshot(eventType);
        if (snapshot == null) {
            // Null only if the type was never registered or the bus was cleared.
            return;
        }
        dispatchThread.execute(new Runnable() {
            @Override
            public void run() {
                for (T listener : snapshot) {
                    // The callback receives each listener, not an event object, and decides what
                    // to call on it.
                    callback.onEvent(listener);
                }
            }
        });
    }

    /**
     * Return a snapshot of subscribers, or null if there isn't any.
     */
    @Nullable
    private <T extends Event> Iterable<T> snapshot(Class<T> eventType) {
        synchronized (subscribers) {
            Set<T> subscribers = getSubscribers(eventType);
            return subscribers == null ? null : new ArrayList<>(subscribers);
        }
    }

    @Nullable
    private <T extends Event> Set<T> getSubscribers(Class<T> eventType) {
        @SuppressWarnings("unchecked")
        Set<T> remove = (Set<T>) subscribers.get(eventType);
        return remove;
    }

    private <T extends Event> Set<T> getOrCreateSubscribers(Class<T> eventType) {
        Set<T> subscribers = getSubscribers(eventType);
        if (subscribers == null) {
            subscribers = Collections.newSetFromMap(new IdentityHashMap<T, Boolean>());
            this.subscribers.put(eventType, subscribers);
        }
        return subscribers;
    }
}
