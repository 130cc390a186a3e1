package ycl.livecore.model.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import app.daltarex.LivePrefs;
import replacement.ServerRule;
import ycl.livecore.model.Live;

@RunWith(RobolectricTestRunner.class)
public class NetworkLiveTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void liveCallsReachTheServer() throws Exception {
        LivePrefs.setShowTrainingLive(false);
        Live.ListLiveResponse started = NetworkLive.listLive(Collections.<String>emptyList(), null, null, 0, 10, true,
                Collections.singletonList(NetworkLive.Status.Started), 0, Collections.<String>emptyList()).get();
        assertEquals(1, started.results.size());
        assertEquals(101L, (long) started.results.get(0).liveId);
        LivePrefs.setShowTrainingLive(true);
        assertEquals(2, NetworkLive.listLiveWithDefaultBrands(Collections.<String>emptyList(), null, null, 0, 10, true,
                Collections.singletonList(NetworkLive.Status.Started), 0).get().results.size());
        Live.ListVideoWallResponse wall = NetworkLive.listVideoWall(0, 20, "A", 0).get();
        assertEquals(Arrays.asList(101L, null, 103L), Arrays.asList(wall.results.get(0).liveId, wall.results.get(1).liveId, wall.results.get(2).liveId));
        assertTrue(wall.results.get(1).isScheduleEntry);
        assertEquals(1, (int) wall.featuredVideoCount);

        assertEquals("success", NetworkLive.joinLive("token-7", 101).get()._status);
        assertEquals("Ann", NetworkLive.listLiveViewer(101).get().results.get(0).displayName);
        assertEquals(1L, (long) NetworkLive.getLiveInfo(101).get().currentViewers);
        assertEquals(15, (int) NetworkLive.heartBeat("token-7", 101).get().nextTimeout);
        NetworkLive.leaveLive("token-7", 101).get();
        assertTrue(NetworkLive.listLiveViewer(101).get().results.isEmpty());
        assertEquals(Arrays.asList("p1", "p2"), NetworkLive.getStaticLiveInfo(101).get().productIds);

        NetworkLive.replayJoinLive(103).get();
        NetworkLive.replayHeartBeat(103, 60000).get();
        NetworkLive.replayLeaveLive(103).get();
        assertEquals(60L, rule.server.replayStats.get(103L)[2]);

        assertTrue(NetworkLive.getBrandInfo(9001).get().result.get(0).fontPath.endsWith("/fonts/brand9001.ttf"));
        assertEquals(2, NetworkLive.listLauncherBanner().get().results.size());
        NetworkLive.logProductPurchase(101, 7).get();
        assertEquals(1, (int) rule.server.purchases.get(101L));
        assertTrue(NetworkLive.listNotification("token-7", 7).get().results.isEmpty());
        assertEquals(2, (int) NetworkLive.getCaptionOffsetByVideotime(101, 12000).get().captionOffset);

        assertEquals(NetworkLive.Status.Paused, NetworkLive.Status.fromValue("Paused"));
        assertEquals(NetworkLive.Status.Cancelled, NetworkLive.Status.fromValue("Unknown"));
        assertEquals("Training", NetworkLive.Types.Training.value);
    }
}
