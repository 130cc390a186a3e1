package com.torletro.you;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the module's events, such as a tapped link, to the listeners that the host registers.
 */
public final class UModuleEventManager {
    private static final UModuleEventManager INSTANCE = new UModuleEventManager();
    private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();

    public enum EventType {
        LINK
    }

    public interface Listener {
        void onEvent(LinkEvent event);
    }

    public static UModuleEventManager getInstance() {
        return INSTANCE;
    }

    public void addListener(Listener listener) {
        listeners.addIfAbsent(listener);
    }

    public void postEvent(LinkEvent event) {
        for (Listener listener : listeners) {
            listener.onEvent(event);
        }
    }
}
