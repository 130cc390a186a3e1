package ycl.socket;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ycl.socket.msg.SocketMessage;

/**
 * A source of live messages. Listeners are added by message type; dispatch hands each message of a
 * SocketMessage to the listeners of its type.
 */
public abstract class MessengerBase {

    public interface MessageListener<T> {
        void onMessage(MessengerBase sender, T message);
    }

    private final Map<Class<?>, List<MessageListener<?>>> listeners = new LinkedHashMap<>();

    public <T> void addListener(Class<T> type, MessageListener<T> listener) {
        synchronized (listeners) {
            List<MessageListener<?>> list = listeners.get(type);
            if (list == null) {
                list = new ArrayList<>();
                listeners.put(type, list);
            }
            list.add(listener);
        }
    }

    @SuppressWarnings("unchecked")
    protected void dispatch(SocketMessage message) {
        Map<Class<?>, List<MessageListener<?>>> copy;
        synchronized (listeners) {
            copy = new LinkedHashMap<>();
            for (Map.Entry<Class<?>, List<MessageListener<?>>> e : listeners.entrySet()) {
                copy.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
        }
        for (Map.Entry<Class<?>, List<MessageListener<?>>> entry : copy.entrySet()) {
            for (Object item : message.getMessages(entry.getKey())) {
                for (MessageListener<?> listener : new ArrayList<>(entry.getValue())) {
                    ((MessageListener<Object>) listener).onMessage(this, item);
                }
            }
        }
    }

    /**
     * Drops every listener.
     */
    public void close() {
        synchronized (listeners) {
            listeners.clear();
        }
    }
}
