package com.torletro.beautycircle.controller.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static replacement.ServerRule.waitForFrames;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renvivel.model.network.account.Account;
import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.activity.LiveEpgActivity;
import com.torletro.beautycircle.utility.LiveConst;
import com.torletro.beautycircle.utility.LiveHelper;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import app.daltarex.DaltaRex;
import app.daltarex.LivePrefs;
import replacement.ServerRule;
import ycl.livecore.utility.sectionedrecyclerviewadapter.Section;
import start.Screen;

@RunWith(RobolectricTestRunner.class)
public class LiveEpgFragmentTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Before
    public void setUp() {
        LivePrefs.setShowTrainingLive(false);
    }

    /** Lives 1..count started now (today), with the server's live 102 pending tomorrow. */
    private void startedToday(int count) {
        for (Iterator<JsonObject> it = rule.server.lives.values().iterator(); it.hasNext(); ) {
            if (!"Pending".equals(it.next().get("status").getAsString())) {
                it.remove();
            }
        }
        SimpleDateFormat now = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        now.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (long id = 1; id <= count; id++) {
            JsonObject live = rule.server.lives.get(102L).deepCopy();
            live.addProperty("liveId", id);
            live.addProperty("status", "Started");
            live.addProperty("startTime", now.format(new Date()));
            rule.server.lives.put(id, live);
        }
    }

    private static LiveEpgFragment fragmentOf(ActivityController<LiveEpgActivity> controller) {
        return (LiveEpgFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.fragment_main_panel);
    }

    @Test
    public void scheduleListsTodayAndUpcomingInPagesAndReloads() throws Exception {
        startedToday(25);
        ActivityController<LiveEpgActivity> controller = Robolectric.buildActivity(LiveEpgActivity.class).setup();
        final LiveEpgFragment epg = fragmentOf(controller);
        waitForFrames(() -> epg.liveTodayItems.size() == 20);
        assertNotNull(epg.getView().findViewById(R.id.live_epg_banner_image));

        // Scrolling to the end fetches the next page; once today is complete, upcoming follows.
        epg.recyclerView.scrollToPosition(epg.recyclerView.getAdapter().getItemCount() - 1);
        waitForFrames(() -> epg.liveTodayItems.size() == 25 && epg.upcomingItems.size() == 1);
        assertEquals(102L, (long) epg.upcomingItems.get(0).getLiveInfo().liveId);

        startedToday(15);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(epg.getView().findViewById(R.id.live_epg_swipe_refresh_layout))).onRefresh();
        waitForFrames(() -> epg.liveTodayItems.size() == 15);

        startedToday(5);
        controller.pause().resume();
        waitForFrames(() -> epg.liveTodayItems.size() == 5 && epg.recyclerView.findViewHolderForAdapterPosition(1) != null);

        // A live that is on opens the player.
        epg.recyclerView.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitForFrames(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent player = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(LiveHelper.PLAYER_ACTIVITY, player.getComponent().getClassName());
        assertTrue(player.getBooleanExtra("LiveIntentKey_from_list", false));
    }

    @Test
    public void remindMeSubscribesAfterSignInAndUnsubscribes() throws Exception {
        startedToday(0);
        DaltaRex.setAccount(new Account(RuntimeEnvironment.getApplication(), null, null));
        ActivityController<LiveEpgActivity> controller = Robolectric.buildActivity(LiveEpgActivity.class).setup();
        final LiveEpgFragment epg = fragmentOf(controller);
        waitForFrames(() -> epg.upcomingItems.size() == 1 && epg.recyclerView.findViewById(R.id.program_guide_item_remind_me) != null);
        epg.recyclerView.findViewById(R.id.program_guide_item_remind_me).performClick();
        // A cancelled sign-in leaves the button working.
        AlertDialog cancelled = ShadowAlertDialog.getLatestAlertDialog();
        cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        epg.recyclerView.findViewById(R.id.program_guide_item_remind_me).performClick();
        AlertDialog signIn = ShadowAlertDialog.getLatestAlertDialog();
        assertNotSame(cancelled, signIn);
        assertEquals("Sign in to be reminded when Bea Host goes live", shadowOf(signIn).getTitle().toString());
        signIn.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForFrames(() -> rule.server.hits("/subscription/subscribe") == 1
                && shadowOf(controller.get()).peekNextStartedActivity() != null);
        // A fresh sign-in opens the schedule again, for the new user's reminders.
        Intent again = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(LiveConst.LiveEpgMode.Epg, again.getSerializableExtra("LiveIntentKey_epg_mode"));
        waitForFrames(() -> ShadowDialog.getLatestDialog() instanceof w.dialogs.AlertDialog);
        assertTrue(Screen.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Reminder set"));
        ShadowDialog.getLatestDialog().dismiss();

        // Reloaded for the signed-in user, the live shows as reminded; a tap cancels the reminder.
        controller.pause().resume();
        waitForFrames(() -> epg.recyclerView.findViewById(R.id.program_guide_item_remind_me) != null
                && epg.recyclerView.findViewById(R.id.program_guide_item_remind_me).isSelected());
        final View remind = epg.recyclerView.findViewById(R.id.program_guide_item_remind_me);
        remind.performClick();
        waitForFrames(() -> rule.server.hits("/subscription/unsubscribe") == 1 && !remind.isSelected());
    }

    @Test
    public void nothingScheduledOpensThePastStreams() throws Exception {
        rule.server.lives.remove(101L);
        rule.server.lives.remove(102L);
        rule.server.lives.remove(104L);
        ActivityController<LiveEpgActivity> controller = Robolectric.buildActivity(LiveEpgActivity.class).setup();
        waitForFrames(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent past = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(LiveConst.LiveEpgMode.PastStreaming, past.getSerializableExtra("LiveIntentKey_epg_mode"));

        LiveEpgActivity pastScreen = Robolectric.buildActivity(LiveEpgActivity.class, past).setup().get();
        final RecyclerView list = pastScreen.findViewById(R.id.past_streaming_list);
        waitForFrames(() -> list.getChildCount() == 1);
        assertEquals("Ann Host's show 103", ((TextView) list.getChildAt(0).findViewById(R.id.program_title)).getText().toString());
    }

    @Test
    public void privateChannelHasAnEmptyBannerAndAFailedLoadShowsNoData() throws Exception {
        rule.server.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveEpgActivity.class)
                .putExtra("LiveIntentKey_private_channel", 9001L);
        final LiveEpgFragment epg = fragmentOf(Robolectric.buildActivity(LiveEpgActivity.class, intent).setup());
        // Both lists fail and hide; only the empty banner is left.
        waitForFrames(() -> epg.adapter.getSection("UPCOMING").getState() == Section.State.FAILED
                && epg.adapter.getSection("LIVE_TODAY").getState() == Section.State.FAILED);
        assertFalse(epg.adapter.getSection("LIVE_TODAY").isVisible());
        assertEquals(1, epg.adapter.getItemCount());
        assertNotNull(epg.recyclerView.findViewById(R.id.empty_banner_space));
        assertNull(epg.recyclerView.findViewById(R.id.live_epg_banner_image));
    }
}
