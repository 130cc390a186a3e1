package com.torletro.beautycircle.controller.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static replacement.ServerRule.waitForFrames;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.activity.LiveEpgActivity;
import com.torletro.beautycircle.utility.LiveConst;
import com.torletro.beautycircle.utility.LiveHelper;
import com.torletro.beautycircle.view.widgetpool.common.SlideShowView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.daltarex.LivePrefs;
import daltarex.pages.live.LiveRoomInfo;
import replacement.AppServer;
import replacement.ServerRule;
import start.Screen;
import ycl.livecore.model.network.NetworkLive;
import ycl.livecore.model.network.NetworkManager;

@RunWith(RobolectricTestRunner.class)
public class LiveVideoWallFragmentTest {
    @Rule
    public ServerRule rule = new ServerRule();

    private static LiveVideoWallFragment openWall() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveEpgActivity.class)
                .putExtra("LiveIntentKey_epg_mode", LiveConst.LiveEpgMode.VideoWall);
        return (LiveVideoWallFragment) Robolectric.buildActivity(LiveEpgActivity.class, intent).setup().get()
                .getSupportFragmentManager().findFragmentById(R.id.fragment_main_panel);
    }

    private static View tile(LiveVideoWallFragment wall, int position) {
        return wall.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void wallShowsFeaturedFirstPollsCountsAndOpensLivesAndReplays() throws Exception {
        // The wall asks under the stored test case until the server's answer names one.
        LivePrefs.setVideoWallTestCase("B");
        final LiveVideoWallFragment wall = openWall();
        waitForFrames(() -> wall.loaded && wall.recyclerView.findViewHolderForAdapterPosition(3) != null);
        assertEquals("B", wall.getSessionId());
        assertEquals(1, wall.featuredVideoCount);
        assertEquals(101L, (long) wall.videoWallItems.get(0).getInfo().liveId);
        assertTrue(wall.videoWallItems.get(1).getInfo().isScheduleEntry);
        assertEquals(103L, (long) wall.videoWallItems.get(2).getInfo().liveId);
        final SlideShowView banner = wall.recyclerView.findViewById(R.id.bc_discover_ad_panel);
        waitForFrames(() -> banner.getChildCount() == 1);

        // The live's counts are asked for again 60 s after each answer.
        NetworkLive.joinLive("token-7", 101).get();
        Field field = LiveVideoWallFragment.class.getDeclaredField("scheduler");
        field.setAccessible(true);
        ScheduledThreadPoolExecutor scheduler = (ScheduledThreadPoolExecutor) field.get(wall);
        waitForFrames(() -> !scheduler.getQueue().isEmpty());
        for (Runnable poll : scheduler.getQueue().toArray(new Runnable[0])) {
            assertTrue(((Delayed) poll).getDelay(TimeUnit.SECONDS) > 50);
            scheduler.remove(poll);
            poll.run();
        }
        final TextView watching = tile(wall, 1).findViewById(R.id.live_video_wall_live_item_watch);
        waitForFrames(() -> "1".equals(watching.getText().toString()));

        ShadowActivity host = shadowOf(wall.getActivity());
        tile(wall, 1).findViewById(R.id.live_video_wall_item_avatar).performClick();
        waitForFrames(() -> host.peekNextStartedActivity() != null);
        Intent player = host.getNextStartedActivity();
        assertEquals(LiveHelper.PLAYER_ACTIVITY, player.getComponent().getClassName());
        LiveRoomInfo room = LiveRoomInfo.fromJson(player.getStringExtra("BaseLiveFragment_KEY_LIVE_ROOM_INFO"));
        assertEquals(101L, (long) room.live.liveId);
        assertTrue(room.contentUrl.endsWith("/hls/101.m3u8"));

        tile(wall, 3).findViewById(R.id.live_video_wall_item_avatar).performClick();
        waitForFrames(() -> host.peekNextStartedActivity() != null);
        assertEquals("ybc://post/1030?source=Video_Wall", host.getNextStartedActivity().getDataString());

        tile(wall, 2).performClick();
        Intent schedule = host.getNextStartedActivity();
        assertEquals(LiveConst.LiveEpgMode.Epg, schedule.getSerializableExtra("LiveIntentKey_epg_mode"));
        assertEquals(LiveConst.LiveEpgMode.VideoWall, schedule.getSerializableExtra("LiveIntentKey_last_mode"));
    }

    @Test
    public void aRaggedLastRowWaitsForTheNextPage() throws Exception {
        // The featured live, the schedule entry and two replays: one replay would sit alone in a row.
        JsonObject replay = rule.server.lives.get(103L).deepCopy();
        replay.addProperty("liveId", 105);
        rule.server.lives.put(105L, replay);
        final LiveVideoWallFragment wall = openWall();
        waitForFrames(() -> wall.loaded);
        assertEquals(3, wall.videoWallItems.size());
        wall.recyclerView.scrollToPosition(wall.recyclerView.getAdapter().getItemCount() - 1);
        waitForFrames(() -> wall.videoWallItems.size() == 4);
    }

    @Test
    public void failedWallShowsNoDataAndATapRetries() throws Exception {
        rule.server.stop();
        final LiveVideoWallFragment wall = openWall();
        waitForFrames(() -> Screen.texts(wall.recyclerView).contains("No lives here yet"));

        AppServer server = new AppServer(0);
        server.start();
        try {
            System.setProperty("beautycircle.server", "http://127.0.0.1:" + server.getPort());
            NetworkManager.reset();
            RecyclerView list = wall.recyclerView;
            list.findViewHolderForAdapterPosition(1).itemView.performClick();
            waitForFrames(() -> wall.loaded && wall.videoWallItems.size() == 3);
        } finally {
            server.stop();
        }
    }
}
