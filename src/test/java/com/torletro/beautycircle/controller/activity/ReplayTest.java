package com.torletro.beautycircle.controller.activity;

import static com.torletro.beautycircle.controller.activity.LivePlayerActivityTest.chat;
import static com.torletro.beautycircle.controller.activity.LivePlayerActivityTest.field;
import static com.torletro.beautycircle.controller.activity.LivePlayerActivityTest.open;
import static com.torletro.beautycircle.controller.activity.LivePlayerActivityTest.shown;
import static com.torletro.beautycircle.controller.activity.LivePlayerActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static replacement.ServerRule.waitForFrames;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pf.common.utility.PreferencesStore;
import com.renvivel.model.Model;
import com.torletro.beautycircle.R;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import app.daltarex.pages.live.fragment.ReplayFragment;
import replacement.ServerRule;
import ycl.livecore.mediacontrol.MediaControllerView;

/**
 * The replay room of live 103 of the server replacement, which ended after an hour. Its channel's
 * record holds a chat line at 722 s, a line over the video at 724 s, a gift at 726 s, a purchase
 * at 728 s and three hearts at 731-733 s; slide 2, product p2 and look 2 come at 725, 727 and
 * 729 s.
 */
@RunWith(RobolectricTestRunner.class)
public class ReplayTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static MediaControllerView controller(ReplayFragment replay) throws Exception {
        return field(replay, ReplayFragment.class, "mediaController");
    }

    static long at(ReplayFragment replay) throws Exception {
        return controller(replay).getPosition();
    }

    /** The replay, once its messages follow the player. */
    static ReplayFragment replaying(ActivityController<LivePlayerActivity> room) throws Exception {
        final ReplayFragment replay = (ReplayFragment) shown(room);
        waitForFrames(() -> at(replay) >= 720000 && field(replay, ReplayFragment.class, "messenger") != null);
        return replay;
    }

    static void touch(View view, float downX, float upX) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, downX, 250, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, upX, 250, 0));
    }

    static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** Offline, a replay whose playlist can't be read: the room's host says so. */
    @Test
    public void aReplayThatCannotBeReadSaysThereIsNoNetwork() throws Exception {
        rule.server.lives.get(103L).addProperty("replayUrl", "http://127.0.0.1:" + rule.server.getPort() + "/replay/none.m3u8");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final ActivityController<LivePlayerActivity> room = open(103);
        waitForFrames(() -> room.get().getString(R.string.daltarex_no_network).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The schedule's past streams open their replays in the live player. */
    @Test
    public void aPastStreamOpensItsReplay() throws Exception {
        LiveEpgActivity past = Robolectric.buildActivity(LiveEpgActivity.class, new Intent(RuntimeEnvironment.getApplication(), LiveEpgActivity.class)
                .putExtra("LiveIntentKey_epg_mode", LiveConst.LiveEpgMode.PastStreaming)).setup().get();
        final RecyclerView list = past.findViewById(R.id.past_streaming_list);
        waitForFrames(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();
        waitForFrames(() -> shadowOf(past).peekNextStartedActivity() != null);
        assertTrue(shown(Robolectric.buildActivity(LivePlayerActivity.class, shadowOf(past).getNextStartedActivity()).setup()) instanceof ReplayFragment);
    }

    /** A replay that no one watched starts at a fifth of its hour; it goes on where it was left. */
    @Test
    public void playsFromAFifthAndGoesOnWhereLeft() throws Exception {
        ActivityController<LivePlayerActivity> room = open(103);
        final ReplayFragment replay = (ReplayFragment) shown(room);
        waitForFrames(() -> at(replay) >= 720000);
        assertTrue(at(replay) < 725000);
        play(3000);
        long left = at(replay);
        room.pause().stop().destroy();
        assertEquals(left, new PreferencesStore("REPLAY_STATUS").getLong("REPLAY_START_103", -1), 1000);

        final ReplayFragment again = (ReplayFragment) shown(open(103));
        waitForFrames(() -> at(again) >= left);
        assertTrue(at(again) < left + 3000);
    }

    /** Join on opening, a heartbeat every 5 minutes, leave on closing. */
    @Test
    public void joinsBeatsAndLeaves() throws Exception {
        ActivityController<LivePlayerActivity> room = open(103);
        final android.os.Handler beats = field(shown(room), ReplayFragment.class, "handler3");
        waitForFrames(() -> beats.hasMessages(0));
        long[] stats = rule.server.replayStats.get(103L);
        assertEquals(1, stats[0]);
        assertEquals(1, stats[1]);
        play(298000);
        assertEquals(0, rule.server.hits("/replay/replayHeartBeat"));
        play(2000);
        waitForFrames(() -> rule.server.hits("/replay/replayHeartBeat") == 1 && beats.hasMessages(0));
        play(300000);
        waitForFrames(() -> rule.server.hits("/replay/replayHeartBeat") == 2);
        room.pause().stop().destroy();
        waitForFrames(() -> stats[1] == 0);
    }

    /** The record comes back in step with the player, and again from the new place after a seek. */
    @Test
    public void replaysTheRecordInStepAndAfterASeek() throws Exception {
        final ReplayFragment replay = replaying(open(103));
        final View root = replay.getView();
        waitForFrames(() -> chat(root).contains("Dee: Love this shade"));
        assertTrue(at(replay) >= 722000);
        assertEquals(1, rule.server.hits("/slides/"));
        waitForFrames(() -> texts(root).contains("Eve: Wow"));
        assertTrue(at(replay) >= 724000);
        waitForFrames(() -> rule.server.hits("/slides/") == 2);
        assertTrue(at(replay) >= 725000);
        waitForFrames(() -> texts(root).contains("Fay sent 2 "));
        assertTrue(at(replay) >= 726000);
        waitForFrames(() -> texts(root).contains("3 viewers bought this"));
        assertTrue(at(replay) >= 728000);
        final TextView likes = root.findViewById(R.id.like_count);
        waitForFrames(() -> "3".equals(likes.getText().toString()));
        assertTrue(at(replay) >= 730000);

        controller(replay).setPosition(721000);
        assertFalse(chat(root).contains("Dee"));
        waitForFrames(() -> chat(root).contains("Dee: Love this shade"));
        assertTrue(at(replay) >= 722000);
    }

    /** The captions of the replay's seconds, in the language chosen. */
    @Test
    public void captionsInTheChosenLanguage() throws Exception {
        ActivityController<LivePlayerActivity> room = open(103);
        final ReplayFragment replay = replaying(room);
        final TextView caption = replay.getView().findViewById(R.id.daltarex_caption_text);
        LivePlayerActivityTest.captionShown(caption, () -> at(replay), "en");
        replay.getView().findViewById(R.id.live_caption).performClick();
        ViewGroup languages = room.get().findViewById(R.id.caption_list);
        waitForFrames(() -> languages.getChildCount() == 3);
        languages.getChildAt(2).performClick();
        play(5000);
        LivePlayerActivityTest.captionShown(caption, () -> at(replay), "zh_TW");
    }

    /** A tap shows the controls; pause, play, and a product's mark seeks to it and shows it in the cabinet. */
    @Test
    public void mediaControllerPausesPlaysAndSeeksToAProduct() throws Exception {
        ActivityController<LivePlayerActivity> room = open(103);
        final ReplayFragment replay = replaying(room);
        final MediaControllerView controls = controller(replay);
        assertEquals("p1", controls.getCurrentProduct());
        touch(replay.getView(), 100, 100);
        assertTrue(controls.isShowing());
        controls.findViewById(R.id.pause_icon).performClick();
        long paused = at(replay);
        play(3000);
        assertEquals(paused, at(replay), 100);
        controls.findViewById(R.id.pause_icon).performClick();
        play(1000);
        assertTrue(at(replay) > paused + 500);

        final ViewGroup marks = controls.findViewById(R.id.product_list_panel);
        waitForFrames(() -> marks.getChildCount() == 2);
        // The marks of p1 (0 s) and p2 (727 s); the current one is brought to the front.
        (marks.getChildAt(0).getTag().equals(727000) ? marks.getChildAt(0) : marks.getChildAt(1)).performClick();
        assertEquals(727000, at(replay), 100);
        assertEquals("p2", controls.getCurrentProduct());
        waitForFrames(() -> texts(replay.getView()).contains("p2"));

        // A product with no detail gets no mark; the product after it still has its own mark lit.
        Model.JSONMap<String> products = new Model.JSONMap<>();
        products.put("0", "p1");
        products.put("600", "p9");
        products.put("727", "p2");
        controls.setProductMap(products);
        assertEquals(2, marks.getChildCount());
        controls.setPosition(728000);
        assertTrue((marks.getChildAt(0).getTag().equals(727000) ? marks.getChildAt(0) : marks.getChildAt(1)).isSelected());

        // Faded out by its auto-hide, the controller shown again without a fade is seen.
        play(3000);
        assertFalse(controls.isShowing());
        controls.show(false);
        assertEquals(1f, controls.getAlpha(), 0f);
    }

    /** The host followed in the room shows in the user's following feed. */
    @Test
    public void theHostFollowedInTheRoomShowsInTheFollowingFeed() throws Exception {
        rule.server.follows.get(7L).clear();
        ActivityController<LivePlayerActivity> room = open(103);
        final View follow = room.get().findViewById(R.id.follow_btn);
        waitForFrames(() -> follow.isShown() && follow.hasOnClickListeners());
        follow.performClick();
        waitForFrames(() -> rule.server.follows.get(7L).contains(11L));
        final RecyclerView feed = Robolectric.setupActivity(FollowingPostListActivity.class).findViewById(R.id.list);
        waitForFrames(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() == 3);
        assertTrue(texts(feed).contains("Ann Host liked this"));
    }

    /** A live with shop links instead of products: the replay's cabinet lists them and a tap opens the first. */
    @Test
    public void theCabinetListsTheShopLinksAndOpensOne() throws Exception {
        rule.server.lives.get(103L).remove("productIds");
        rule.server.lives.get(103L).add("shopInfo", rule.server.lives.get(104L).get("shopInfo"));
        LivePlayerActivityTest.shopLinksOpen(rule, open(103).get());
    }

    /** Like on, the survey, the try-look dialog, a swipe that hides the panels, and the cabinet's list. */
    @Test
    public void panelsAndButtons() throws Exception {
        rule.server.lives.get(103L).addProperty("hasSurvey", true);
        ActivityController<LivePlayerActivity> room = open(103);
        final ReplayFragment replay = replaying(room);
        final View root = replay.getView();
        waitForFrames(() -> root.findViewById(R.id.like_btn).isEnabled());

        final View survey = root.findViewById(R.id.btn_take_survey);
        waitForFrames(() -> survey.getVisibility() == View.VISIBLE);
        survey.performClick();
        Intent opened = shadowOf(room.get()).getNextStartedActivity();
        assertTrue(String.valueOf(opened), opened.getDataString().startsWith("http://127.0.0.1:" + rule.server.getPort() + "/surveys/103?liveId=103&userId=7"));

        root.findViewById(R.id.live_try_look_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View window = dialog.getWindow().getDecorView();
        assertTrue(texts(window).contains(room.get().getString(R.string.daltarex_try_look)));
        clickText(window, room.get().getString(R.string.daltarex_okay));
        assertEquals(LiveHelper.LIVE_CAMERA_ACTIVITY, shadowOf(room.get()).getNextStartedActivity().getComponent().getClassName());

        View info = root.findViewById(R.id.info_panel_bottom);
        touch(root, 20, 170);
        play(1000);
        assertEquals(View.INVISIBLE, info.getVisibility());
        touch(root, 170, 20);
        // A device draws a hidden view while it has an animation, which starts it; this does that.
        info.getAnimation().getTransformation(android.view.animation.AnimationUtils.currentAnimationTimeMillis(), new android.view.animation.Transformation());
        assertEquals(View.VISIBLE, info.getVisibility());

        View entry = root.findViewById(R.id.product_promotion_cabinet_container);
        waitForFrames(() -> texts(entry).contains("Products"));
        room.get().findViewById(R.id.cabinet_shop_list_entry_container).performClick();
        waitForFrames(() -> room.get().findViewById(R.id.shop_list) != null && ((ViewGroup) room.get().findViewById(R.id.shop_list)).getChildCount() == 2);
    }
}
