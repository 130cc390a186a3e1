package com.renvivel.session;

import com.pf.common.utility.Log;

/**
 * Sends a session event to the analytics log: its name, parameters and priority, under the tag
 * "SessionEvent".
 */
class EventSender {
    static void send(SessionEvent event) {
        Log.info("SessionEvent", event.getEventName() + " " + event.getParams() + " priority " + event.getPriority());
    }
}
