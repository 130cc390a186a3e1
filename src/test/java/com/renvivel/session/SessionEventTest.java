package com.renvivel.session;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SessionEventTest {
    @Test
    public void sendsTheEventWithItsSessionAndLaunchSourceWithoutNullParams() {
        SessionEvent.sessionListener.onSessionStart("s-42", "3");
        SessionEvent.setPushInitialId("push-7");
        Map<String, String> params = new HashMap<>();
        params.put("page", "home");
        params.put("banner", null);

        SessionEvent event = new SessionEvent("app_launch");
        event.setParams(params);
        event.addSessionParams();

        assertEquals("{initial_id=push-7, initial_source=push_notification, page=home, session_id=s-42, session_id_idx=3}",
                new TreeMap<>(event.getParams()).toString());
        assertEquals("app_launch " + event.getParams() + " priority 1", ShadowLog.getLogsForTag("SessionEvent").get(0).msg);
    }
}
