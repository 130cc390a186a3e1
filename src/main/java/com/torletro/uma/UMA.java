package com.torletro.uma;

import com.pf.common.utility.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The app's analytics sink: events are queued as they are recorded and written to the log, under
 * the tag "UMA", when the queue is flushed. No analytics service is linked.
 */
public final class UMA {
    private static final List<String> queue = new ArrayList<>();

    private UMA() {
    }

    /**
     * Records an event with its parameters and priority.
     */
    public static synchronized void a(String event, Map<String, String> params, int priority) {
        queue.add(event + " " + params + " priority " + priority);
    }

    /**
     * Flushes the queued events.
     */
    public static synchronized void c() {
        for (String entry : queue) {
            Log.info("UMA", entry);
        }
        queue.clear();
    }
}
