package com.torletro.youcammakeup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static replacement.ServerRule.waitForFrames;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.renvivel.beautycircle.R;
import com.torletro.beautycircle.Prefs;
import com.torletro.beautycircle.controller.activity.LiveEpgActivity;
import com.torletro.beautycircle.controller.activity.LivePlayerActivity;
import com.torletro.beautycircle.controller.livebanner.LiveBrandBannerList;
import com.torletro.beautycircle.controller.livebanner.LiveScheduleCard;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.daltarex.pages.live.fragment.AudienceFragment;
import com.pf.exoplayer2.ui.LivePlayer;
import daltarex.pages.live.LiveRoomInfo;
import replacement.ServerRule;
import start.Screen;
import ycl.livecore.model.network.NetworkManager;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /** The banner plays the promoted live, muted, over its cover, or else a replay; a tap opens it. */
    @Test
    public void promotionBannerPlaysMutedAndOpensItsLiveOrReplay() throws Exception {
        for (String shown : new String[]{"LIVE", "REPLAY"}) {
            LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
            final Fragment banner = launcher.getSupportFragmentManager().findFragmentById(R.id.live_promotion_banner_fragment_container);
            final long liveId = "LIVE".equals(shown) ? 101 : 103;
            waitForFrames(() -> Screen.texts(banner.getView()).contains("Ann Host's show " + liveId));
            assertTrue(Screen.texts(banner.getView()).contains(shown));
            waitForFrames(() -> rule.server.hits("/banners/") > 0);
            java.lang.reflect.Field player = AudienceFragment.class.getDeclaredField("livePlayer");
            java.lang.reflect.Field audio = LivePlayer.class.getDeclaredField("audioEnabled");
            player.setAccessible(true);
            audio.setAccessible(true);
            assertEquals(Boolean.FALSE, audio.get(player.get(banner)));

            banner.getView().findViewById(R.id.video_frame).performClick();
            waitForFrames(() -> shadowOf(launcher).peekNextStartedActivity() != null);
            Intent next = shadowOf(launcher).getNextStartedActivity();
            assertEquals(LivePlayerActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(liveId, (long) LiveRoomInfo.fromJson(next.getStringExtra("BaseLiveFragment_KEY_LIVE_ROOM_INFO")).live.liveId);
            // Without a promoted live in progress, the banner shows a replay.
            rule.server.lives.get(101L).addProperty("isBannerPromote", false);
        }
    }

    @Test
    public void scheduleCardShowsAndOpensTheSchedule() throws Exception {
        Prefs.get().remove("PREF_KEY_SHOW_LIVE_SCHEDULE_CARD");
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        final View card = launcher.findViewById(R.id.live_schedule_card);
        waitForFrames(() -> card.getVisibility() == View.VISIBLE);
        assertTrue(Prefs.get().getBoolean("PREF_KEY_SHOW_LIVE_SCHEDULE_CARD", false));

        card.performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LiveEpgActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(next.hasExtra("LiveIntentKey_epg_mode"));
    }

    @Test
    public void brandBannerStripHasACardPerBannerOpeningItsChannel() throws Exception {
        JsonObject brand = new JsonObject();
        brand.addProperty("brandUserId", 9002);
        rule.server.brands.put(9002L, brand);
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        final ViewGroup strip = launcher.findViewById(R.id.live_brand_banner_list);
        waitForFrames(() -> strip.getChildCount() == 2);

        strip.getChildAt(1).findViewById(R.id.live_brand_schedule_image).performClick();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LiveEpgActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(9002L, next.getLongExtra("LiveIntentKey_private_channel", 0));
    }

    @Test
    public void cardAndStripFollowWhatTheServerOffers() throws Exception {
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        // The cached flag shows the card at once; the server's answer, without the live list, hides it.
        Prefs.get().putString("PREF_KEY_LIVE_LAST_COUNTRY", java.util.Locale.getDefault().getCountry());
        Prefs.get().putBoolean("PREF_KEY_SHOW_LIVE_SCHEDULE_CARD", true);
        NetworkManager.begin(NetworkManager.DEFAULT).get();
        NetworkManager.initResponse.live.listLive = null;
        View root = View.inflate(launcher, R.layout.ymk_activity_launcher, null).findViewById(R.id.live_schedule_card);
        final LiveScheduleCard card = new LiveScheduleCard(launcher, root, null);
        assertTrue(card.isCardVisible());
        waitForFrames(() -> !card.isCardVisible());
        assertFalse(Prefs.get().getBoolean("PREF_KEY_SHOW_LIVE_SCHEDULE_CARD", true));

        // A banner that is gone loses its card; with none left the strip hides.
        final LinearLayout strip = new LinearLayout(launcher);
        JsonObject brand = new JsonObject();
        brand.addProperty("brandUserId", 9002);
        rule.server.brands.put(9002L, brand);
        NetworkManager.reset();
        LiveBrandBannerList banners = new LiveBrandBannerList(launcher, strip);
        waitForFrames(() -> strip.getChildCount() == 2);
        JsonObject gone = rule.server.brands.remove(9001L);
        NetworkManager.reset();
        banners.refresh(true);
        waitForFrames(() -> strip.getChildCount() == 1);
        // A banner that comes back gets its card again.
        rule.server.brands.put(9001L, gone);
        NetworkManager.reset();
        banners.refresh(true);
        waitForFrames(() -> strip.getChildCount() == 2);
        rule.server.brands.clear();
        NetworkManager.reset();
        banners.refresh(true);
        waitForFrames(() -> strip.getVisibility() == View.GONE);
    }
}
