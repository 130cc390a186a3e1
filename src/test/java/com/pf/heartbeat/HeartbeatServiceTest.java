package com.pf.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.torletro.youcammakeup.HeartbeatWorks;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import replacement.ServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(application = LegacyTestApp.class, instrumentedPackages = "com.pf.heartbeat.location")
public class HeartbeatServiceTest {
    @Rule
    public ServerRule server = new ServerRule();
    private final Application app = RuntimeEnvironment.getApplication();

    private List<PfWorkManager.Work> works() {
        return HeartbeatWorks.create(app, HeartbeatWorks.parse(new StringReader("{"
                + "\"NOTIFICATION\": {\"enable\": true, \"period_millis\": 86400000},"
                + "\"FLUSH\": {\"enable\": true, \"period_millis\": 3600000},"
                + "\"LIVE\": {\"enable\": false, \"period_millis\": 900000}}")));
    }

    @Test
    public void startingTheAppBelowNougatRegistersTheWorksWithTheService() {
        assertTrue(PfWorkManager.getInstance() instanceof LegacyPfWorkManager);
        assertEquals(8, HeartbeatService.dataProviders.size());

        HeartbeatTestApp.clock.advanceTimeBy(3, TimeUnit.MINUTES);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.pf.heartbeat.RECHECK", started.getAction());
        assertEquals(HeartbeatService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void serviceSendsDueWorksAndSetsAlarmsForTheOthers() {
        PfWorkManager.getPrefs().edit().clear().commit();
        List<PfWorkManager.Work> works = works();
        PfWorkManager.enqueue(works);
        PfWorkManager.recordSuccess("last_ping_flush");
        HeartbeatService service = Robolectric.buildService(HeartbeatService.class).create().get();
        assertNotNull(service.wakeLock);

        service.onHandleWork(new Intent("PING_FLUSH"));
        HeartbeatTestApp.clock.advanceTimeBy(1, TimeUnit.MINUTES);
        assertEquals("NOTIFICATION", server.server.pings.get(0).get("type"));
        assertTrue(PfWorkManager.getLastPing(works.get(0).getConfig()) > 0);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        List<String> actions = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            actions.add(shadowOf(alarm.operation).getSavedIntent().getAction());
        }
        assertEquals(2, actions.size());
        assertTrue(actions.toString(), actions.contains("PING_NOTIFICATION") && actions.contains("PING_FLUSH"));

        // An unknown action handles nothing.
        service.onHandleWork(new Intent("OTHER"));
        HeartbeatTestApp.clock.advanceTimeBy(1, TimeUnit.MINUTES);
        assertEquals(1, server.server.pings.size());
    }
}
