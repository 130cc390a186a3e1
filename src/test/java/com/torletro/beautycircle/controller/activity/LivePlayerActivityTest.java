package com.torletro.beautycircle.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static replacement.ServerRule.waitForFrames;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.torletro.beautycircle.R;
import com.torletro.beautycircle.utility.LiveHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.daltarex.pages.live.fragment.AudienceFragment;
import app.daltarex.pages.live.fragment.EndedFragment;
import app.daltarex.pages.live.fragment.LiveInteractiveFragment;
import replacement.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class LivePlayerActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The live room of the live, opened as LiveHelper.watchLive opens it. */
    static ActivityController<LivePlayerActivity> open(long liveId) throws Exception {
        final Activity from = Robolectric.setupActivity(Activity.class);
        LiveHelper.watchLive(from).setLiveId(liveId).launch();
        waitForFrames(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(LivePlayerActivity.class, shadowOf(from).getNextStartedActivity()).setup();
    }

    static AudienceFragment shown(ActivityController<LivePlayerActivity> controller) {
        return (AudienceFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.live_room_container);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object target, Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        return (T) field.get(target);
    }

    /** The delays (s) of the room's scheduled calls; runs and removes those of the given delay. */
    static List<Long> scheduled(LiveInteractiveFragment room, long runDelay) throws Exception {
        ScheduledThreadPoolExecutor scheduler = field(room, LiveInteractiveFragment.class, "scheduler");
        List<Long> delays = new ArrayList<>();
        for (Runnable task : scheduler.getQueue().toArray(new Runnable[0])) {
            long delay = Math.round(((Delayed) task).getDelay(TimeUnit.MILLISECONDS) / 1000.0);
            delays.add(delay);
            if (delay == runDelay) {
                scheduler.remove(task);
                task.run();
            }
        }
        return delays;
    }

    @Test
    public void watchesALiveWithItsHeartbeatAndInfoPollsAndLeavesOnExit() throws Exception {
        rule.server.joinFailures = 2;
        rule.server.heartbeatSeconds = 7;
        // The secure stream is not there: the player goes over to the plain one.
        String plain = rule.server.lives.get(101L).get("pullUrl").getAsString();
        rule.server.lives.get(101L).addProperty("pullUrlSecure", plain.replace("101", "none"));
        ActivityController<LivePlayerActivity> controller = open(101);
        final LiveInteractiveFragment room = (LiveInteractiveFragment) shown(controller);
        waitForFrames(() -> rule.server.viewers.get(101L).containsKey(7L));
        Object player = field(room, AudienceFragment.class, "livePlayer");
        waitForFrames(() -> rule.server.hits("/hls/") == 2 && Uri.parse(plain).equals(field(player, player.getClass(), "sourceUri")));

        waitForFrames(() -> scheduled(room, -1).contains(7L) && scheduled(room, -1).contains(15L));
        int infos = rule.server.hits("/live/getLiveInfo");
        scheduled(room, 7);
        scheduled(room, 15);
        waitForFrames(() -> rule.server.hits("/live/heartBeat") == 2 && rule.server.hits("/live/getLiveInfo") > infos);

        controller.pause().stop().destroy();
        waitForFrames(() -> !rule.server.viewers.get(101L).containsKey(7L));
    }

    @Test
    public void aLiveThatEndedShowsTheEndedScreen() throws Exception {
        rule.server.stallMs = 6000;
        ActivityController<LivePlayerActivity> controller = open(103);
        waitForFrames(() -> shown(controller) instanceof EndedFragment && shown(controller).getView() != null);
        assertEquals("Ann Host's show 103", ((android.widget.TextView) shown(controller).getView().findViewById(R.id.live_title)).getText().toString());
    }
}
