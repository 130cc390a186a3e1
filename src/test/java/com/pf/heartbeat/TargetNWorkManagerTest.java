package com.pf.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.State;
import androidx.work.WorkStatus;
import androidx.work.Worker;
import androidx.work.impl.WorkManagerImpl;

import com.pf.heartbeat.location.LocationProvider;
import com.renvivel.model.network.account.Account;
import com.torletro.uma.UMA;
import com.torletro.youcammakeup.HeartbeatWorks;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.daltarex.DaltaRex;
import replacement.ServerRule;

@RunWith(RobolectricTestRunner.class)
@Config(application = HeartbeatTestApp.class, instrumentedPackages = "com.pf.heartbeat")
public class TargetNWorkManagerTest {
    private static final long DAY = 86400000;
    @Rule
    public ServerRule server = new ServerRule();
    private final Application app = RuntimeEnvironment.getApplication();
    private final ExecutorService background = Executors.newSingleThreadExecutor();
    private final TargetNWorkManager manager = (TargetNWorkManager) PfWorkManager.getInstance();
    private WorkManagerImpl workManager;

    @Before
    public void setUp() {
        // Each test gets its own WorkManager, with an in-memory database, running workers on the
        // thread that starts them.
        workManager = new WorkManagerImpl(app, new Configuration.Builder().setExecutor(Runnable::run).build(), true);
        WorkManagerImpl.setDelegate(workManager);
        PfWorkManager.getPrefs().edit().clear().commit();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The app's works for the given settings, e.g. "NOTIFICATION", true. */
    private List<PfWorkManager.Work> works(Object... settings) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < settings.length; i += 2) {
            json.append(i == 0 ? "" : ",").append('"').append(settings[i]).append("\": {\"enable\": ")
                    .append(settings[i + 1]).append(", \"period_millis\": ").append(DAY).append('}');
        }
        return HeartbeatWorks.create(app, HeartbeatWorks.parse(new StringReader(json + "}")));
    }

    private static void advance(long seconds) {
        HeartbeatTestApp.clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
    }

    /** The states of a unique work (or of a tag's works), once it has the given number; read off the main thread. */
    private List<State> states(boolean unique, String name, int count) throws Exception {
        Callable<List<State>> read = () -> {
            List<State> states = new ArrayList<>();
            for (WorkStatus status : unique ? workManager.getStatusesForUniqueWorkSync(name) : workManager.getStatusesByTagSync(name)) {
                states.add(status.getState());
            }
            return states;
        };
        ServerRule.waitFor(() -> background.submit(read).get().size() == count);
        return background.submit(read).get();
    }

    private List<Map<String, String>> pings() {
        synchronized (server.server) {
            return new ArrayList<>(server.server.pings);
        }
    }

    /** A fix that the location manager reports once the provider listens, and keeps as its last known. */
    private static Location fix() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(25.03);
        fix.setLongitude(121.56);
        fix.setAccuracy(8);
        fix.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        return fix;
    }

    private static List<String> umaLog() {
        UMA.c();
        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMA")) {
            logged.add(item.msg);
        }
        return logged;
    }

    private static long lastPing(PfWorkManager.Work work) {
        return PfWorkManager.getLastPing(work.getConfig());
    }

    @Test
    public void startingTheAppRegistersItsWorksAndKeepsOneCheckAll() throws Exception {
        assertEquals(8, manager.listWorks(2).size());
        assertEquals(8, manager.listWorks(1).size());

        advance(180);
        ServerRule.waitFor(() -> states(true, "PF_WORKMANAGER_INIT", 1).contains(State.SUCCEEDED));
        assertEquals(1, states(false, "PF_WORKMANAGER_CHECK_ALL", 1).size());
        manager.startService(app, false);
        advance(180);
        assertEquals(1, states(false, "PF_WORKMANAGER_CHECK_ALL", 1).size());
    }

    @Test
    public void checkAllRunsDueWorksSchedulesTheNextCheckAndCancelsDisabledWorks() throws Exception {
        List<PfWorkManager.Work> works = works("NOTIFICATION", true, "FLUSH", true, "LIVE", false);
        PfWorkManager.enqueue(works);
        PfWorkManager.recordSuccess("last_ping_flush");
        CheckAllWorker.scheduleCheck(works.get(2));
        assertEquals(Collections.singletonList(State.ENQUEUED), states(true, "PING_LIVE", 1));

        assertEquals(Worker.WorkerResult.SUCCESS, new CheckAllWorker().doWork());
        advance(60);
        assertEquals(1, pings().size());
        assertEquals("NOTIFICATION", pings().get(0).get("type"));
        assertEquals(Collections.singletonList(State.ENQUEUED), states(true, "PING_NOTIFICATION", 1));
        assertEquals(Collections.singletonList(State.ENQUEUED), states(true, "PING_FLUSH", 1));
        ServerRule.waitFor(() -> states(true, "PING_LIVE", 1).contains(State.CANCELLED));
    }

    @Test
    public void notificationPingReachesTheServerAndStoresTheLastPing() throws Exception {
        PfWorkManager.Work work = works("NOTIFICATION", true).get(0);
        manager.publishWork(work);
        advance(60);
        Map<String, String> ping = pings().get(0);
        assertEquals("Android", ping.get("os"));
        assertEquals(String.valueOf(work.getConfig().getRefTime()), ping.get("_reftime"));
        assertTrue(lastPing(work) > 0);
    }

    @Test
    public void notificationPingsAreRateLimitedAndTriedThreeTimesMore() throws Exception {
        PfWorkManager.Work work = works("NOTIFICATION", true).get(0);
        server.server.heartbeatStatus = "busy";
        manager.publishWork(work);
        advance(30);
        manager.publishWork(work);
        advance(59);
        assertEquals(0, pings().size());
        advance(1);
        assertEquals(4, pings().size());
        assertNull(pings().get(0).get("_retry"));
        assertEquals("3/bad-response-text/busy", pings().get(3).get("_retry"));
        assertEquals(-1, lastPing(work));
    }

    @Test
    public void cnNotificationPingReachesTheServerAndStoresTheLastPing() throws Exception {
        PfWorkManager.Work work = works("CN_NOTIFICATION", true).get(0);
        manager.publishWork(work);
        advance(60);
        assertEquals("CN_NOTIFICATION", pings().get(0).get("type"));
        assertTrue(lastPing(work) > 0);
    }

    @Test
    public void locationIsReportedToAnalyticsFromTheLocationManager() throws Exception {
        PfWorkManager.Work work = works("LOCATION", true).get(0);
        Location fix = fix();
        manager.publishWork(work);
        advance(60);
        String event = umaLog().get(0);
        assertTrue(event, event.startsWith("heartbeat_location {"));
        assertTrue(event, event.contains("color1=" + LocationProvider.keyOf(fix.getLatitude())));
        assertTrue(event, event.contains("available=yes"));
        assertTrue(lastPing(work) > 0);
    }

    @Test
    public void combinedWorkReportsTheLocationOnlyAfterASuccessfulPing() throws Exception {
        PfWorkManager.Work work = works("LOCATION_AND_NOTIFICATION", true).get(0);
        fix();
        server.server.heartbeatStatus = "busy";
        manager.publishWork(work);
        advance(60);
        assertEquals(4, pings().size());
        assertEquals(Collections.emptyList(), umaLog());
        assertEquals(-1, lastPing(work));

        server.server.heartbeatStatus = "success";
        manager.publishWork(work);
        advance(60);
        assertEquals(5, pings().size());
        assertEquals(1, umaLog().size());
        assertTrue(lastPing(work) > 0);
    }

    @Test
    public void flushSendsTheQueuedAnalyticsEvents() throws Exception {
        PfWorkManager.Work work = works("FLUSH", true).get(0);
        UMA.a("opened", Collections.singletonMap("screen", "live"), 1);
        manager.publishWork(work);
        advance(60);
        assertEquals(Collections.singletonList("opened {screen=live} priority 1"), umaLog().subList(0, 1));
        assertTrue(lastPing(work) > 0);
    }

    @Test
    public void liveAndOneOnOneRemindersShowTheServersLiveNotices() throws Exception {
        List<PfWorkManager.Work> works = works("LIVE", true, "ONE_ON_ONE_REMIND", true);
        PfWorkManager.enqueue(works);
        // Of the started lives 101 and 104, the user asked to be reminded of 104 only.
        com.torletro.beautycircle.model.network.NetworkSubscription.subscribe("7", 104L, "LIVE_REMIND").get();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        manager.publishWork(works.get(1));
        List<Notification> shown = shadowOf(nm).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Channel_Default", shown.get(0).getChannelId());
        assertEquals("Cal Trainer is live: " + server.server.lives.get(104L).get("title").getAsString(),
                shadowOf(shown.get(0)).getContentText());

        nm.cancelAll();
        manager.publishWork(works.get(0));
        advance(60);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        assertTrue(lastPing(works.get(0)) > 0);
    }

    @Test
    public void signedOutTheLiveReminderAsksNothingAndEndsWithoutAnError() throws Exception {
        DaltaRex.setAccount(new Account(app, null, null));
        PfWorkManager.Work live = works("LIVE", true).get(0);
        manager.publishWork(live);
        advance(60);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        assertTrue(ShadowLog.getLogsForTag("PfWorkManager").stream().noneMatch(item -> item.msg.startsWith("startLiveService error")));
        assertTrue(lastPing(live) > 0);
    }

    @Test
    public void recheckAndPingWorkersHandleTheRegisteredWorks() throws Exception {
        List<PfWorkManager.Work> works = works("NOTIFICATION", true, "FLUSH", true, "LIVE", false);
        PfWorkManager.enqueue(works);
        PfWorkManager.recordSuccess("last_ping_flush");
        PingWorker.scheduleAlarm(works.get(2));

        workManager.enqueue(new OneTimeWorkRequest.Builder(RecheckWorker.class).build());
        assertEquals(Collections.singletonList(State.ENQUEUED), states(false, "PING_NOTIFICATION", 1));
        assertEquals(Collections.singletonList(State.ENQUEUED), states(false, "PING_FLUSH", 1));
        ServerRule.waitFor(() -> states(true, "PING_LIVE", 1).contains(State.CANCELLED));
        advance(60);
        assertEquals(1, pings().size());

        // A PingWorker handles only the work that it is named for: the flush, not yet due.
        workManager.enqueue(new OneTimeWorkRequest.Builder(PingWorker.class)
                .setInputData(new Data.Builder().putString("PROVIDER_TAG_NAME", "PING_FLUSH").build()).build());
        ServerRule.waitFor(() -> states(false, "PING_FLUSH", 1).get(0) == State.ENQUEUED);
        advance(60);
        assertEquals(1, pings().size());
    }

    @Test
    public void worksAreDueOncePerPeriodAtTheInstallsOwnTime() {
        long base = PfWorkManager.getBaseTime(DAY);
        assertTrue(base >= 0 && base < DAY);
        assertEquals(base, PfWorkManager.getBaseTime(1000));

        PfWorkManager.PingConfig config = works("NOTIFICATION", true).get(0).getConfig();
        long now = System.currentTimeMillis();
        long next = config.nextAlarmTime(now);
        assertTrue(next > now && next <= now + DAY);
        assertEquals(base, next % DAY);
        assertEquals(next - DAY, config.getRefTime());
        assertTrue(config.isDue(-1));
        assertTrue(config.isDue(next - 2 * DAY));
        assertTrue(!config.isDue(next - DAY));
    }

    @Test
    public void workerInfoSettingsTurnWorksOnAndSetTheirPeriod() {
        List<PfWorkManager.Work> works = HeartbeatWorks.create(app, HeartbeatWorks.parse(new StringReader(
                "{\"FLUSH\": {\"enable\": false, \"period_millis\": 60000}, \"LIVE\": {\"enable\": true, \"period_millis\": 900000}, \"OTHER\": {}}")));
        assertEquals(2, works.size());
        assertTrue(!works.get(0).isEnabled());
        assertEquals(60000, works.get(0).getConfig().getPeriod());
        assertEquals(Arrays.asList(PfWorkManager.DataType.FLUSH, PfWorkManager.DataType.LIVE),
                Arrays.asList(works.get(0).getConfig().getDataType(), works.get(1).getConfig().getDataType()));
        assertTrue(works.get(1).isEnabled());
    }
}
