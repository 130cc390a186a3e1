package com.torletro.beautycircle.controller.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static replacement.ServerRule.waitFor;
import static replacement.ServerRule.waitForFrames;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterViewFlipper;
import android.widget.EditText;
import android.widget.TextView;

import com.torletro.beautycircle.R;
import com.torletro.youcammakeup.activity.EditorActivity;
import com.torletro.youcammakeup.camera.LiveCameraActivity;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import com.pf.cameraview.SurfaceViewCamera;
import com.pf.cameraview.controller.SurfacePreviewController;
import com.pf.common.view.particle.Particle;
import com.pf.makeupcam.camera.MakeupState;
import com.pf.exoplayer2.ui.LivePlayer;
import com.pf.common.view.particle.ParticleView;

import app.daltarex.pages.live.fragment.AudienceFragment;
import app.daltarex.pages.live.fragment.EndedFragment;
import app.daltarex.pages.live.fragment.LiveInteractiveFragment;
import app.daltarex.pages.live.fragment.ProductSkuFragment;
import daltarex.pages.live.MessageDispatcher;
import replacement.ServerRule;
import signin.SignInScreen;
import start.Screen;
import ycl.livecore.pages.live.flyingheart.FlyingHeartUnit;
import ycl.livecore.pages.live.slide.TrainingSlideView;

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

    /** The delays (s) of the room's scheduled calls; runs and removes those of about the given delay. */
    static List<Long> scheduled(LiveInteractiveFragment room, long runDelay) throws Exception {
        ScheduledThreadPoolExecutor scheduler = field(room, LiveInteractiveFragment.class, "scheduler");
        List<Long> delays = new ArrayList<>();
        for (Runnable task : scheduler.getQueue().toArray(new Runnable[0])) {
            long delay = Math.round(((Delayed) task).getDelay(TimeUnit.MILLISECONDS) / 1000.0);
            delays.add(delay);
            if (runDelay >= 0 && Math.abs(delay - runDelay) <= 1) {
                scheduler.remove(task);
                task.run();
            }
        }
        return delays;
    }

    /** Sends a packet into the live's channel, as another viewer or the host would. */
    void post(long liveId, String packet) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + rule.server.getPort() + "/message/sendMessage").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("liveId=" + liveId + "&message=" + URLEncoder.encode(packet, "UTF-8")).getBytes("UTF-8"));
        }
        assertEquals(200, connection.getResponseCode());
    }

    /** The room of the live once it joined the live's channel and its bottom toolbar is there. */
    static LiveInteractiveFragment joined(ActivityController<LivePlayerActivity> controller) throws Exception {
        final LiveInteractiveFragment room = (LiveInteractiveFragment) shown(controller);
        waitForFrames(() -> MessageDispatcher.getInstance().getMessageHub() != null
                && room.getView().findViewById(R.id.live_public_chat).hasOnClickListeners());
        return room;
    }

    static String texts(View view) {
        return Screen.texts(view).toString();
    }

    /** The lines of the chat, shown or not. */
    static String chat(View root) {
        android.view.ViewGroup chat = root.findViewById(R.id.chat_window);
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < chat.getChildCount(); i++) {
            lines.add(((TextView) chat.getChildAt(i)).getText().toString());
        }
        return lines.toString();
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
        // With sound: the profile does not always mute.
        assertEquals(Boolean.TRUE, field(player, player.getClass(), "audioEnabled"));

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
        // Without a replay, an ended live opens in the live room, whose stream no longer comes.
        rule.server.lives.get(103L).remove("replayUrl");
        ActivityController<LivePlayerActivity> controller = open(103);
        waitForFrames(() -> shown(controller) instanceof EndedFragment && shown(controller).getView() != null);
        assertEquals("Ann Host's show 103", ((android.widget.TextView) shown(controller).getView().findViewById(R.id.live_title)).getText().toString());
    }

    @Test
    public void chatsHearsOtherViewersAndTheHostTurnsCommentsOffAndOn() throws Exception {
        ActivityController<LivePlayerActivity> controller = open(101);
        final View root = joined(controller).getView();
        root.findViewById(R.id.live_public_chat).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.chat_message_bar).getVisibility());
        ((EditText) root.findViewById(R.id.message_edit_text)).setText("Hello room");
        root.findViewById(R.id.send_message_btn).performClick();
        assertTrue(chat(root).contains("Ann: Hello room"));
        // Enter on a line over the 90 characters sends nothing.
        EditText input = root.findViewById(R.id.message_edit_text);
        input.setText(new String(new char[91]).replace('\0', 'a'));
        input.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        assertEquals("[Ann: Hello room]", chat(root));
        waitForFrames(() -> rule.server.channels.get(101L).toString().contains("Hello room"));

        post(101, "{\"chat\":[{\"userId\":\"8\",\"name\":\"Bob\",\"text\":\"Hi Ann\"}]}");
        waitForFrames(() -> chat(root).contains("Bob: Hi Ann"));

        post(101, "{\"host\":[{\"action\":\"enableChat\",\"info\":{\"enableChat\":false}}]}");
        waitForFrames(() -> !root.findViewById(R.id.live_public_chat).isEnabled());
        assertEquals("[Comments are turned off]", chat(root));
        post(101, "{\"chat\":[{\"userId\":\"8\",\"name\":\"Bob\",\"text\":\"Still here?\"}]}");
        post(101, "{\"host\":[{\"action\":\"enableChat\",\"info\":{\"enableChat\":true}}]}");
        waitForFrames(() -> root.findViewById(R.id.live_public_chat).isEnabled());
        assertEquals("[Comments are turned off, Comments are turned on]", chat(root));
        controller.pause().stop().destroy();
    }

    @Test
    public void aMessageOverTheVideoGoesOutOnTheLivesChannelAndShowsOverOwnVideo() throws Exception {
        ActivityController<LivePlayerActivity> controller = open(101);
        final View root = joined(controller).getView();
        root.findViewById(R.id.live_public_chat).performClick();
        root.findViewById(R.id.message_type_btn).performClick();
        root.findViewById(R.id.send_message_btn).performClick();
        ((EditText) root.findViewById(R.id.message_edit_text)).setText("Hi all");
        root.findViewById(R.id.send_message_btn).performClick();
        // Over the video, which the open message bar hides, and not in the chat.
        assertEquals("Ann: Hi all", ((TextView) root.findViewById(R.id.paid_text_container).findViewById(R.id.paid_text)).getText().toString());
        assertEquals("[]", chat(root));
        waitForFrames(() -> rule.server.channels.get(101L).toString().matches(".*\\{\"danmaku\":\\[\\{\"userId\":\"7\",\"name\":\"Ann\".*\"text\":\"Hi all\".*"));
        // The empty line before it went nowhere.
        assertEquals(1, rule.server.channels.get(101L).toString().split("danmaku").length - 1);
        // Another viewer's line shows over the video too.
        post(101, "{\"danmaku\":[{\"userId\":\"8\",\"name\":\"Bob\",\"text\":\"Hi Ann\"}]}");
        final android.view.ViewGroup paid = root.findViewById(R.id.paid_text_container);
        waitForFrames(() -> paid.getChildCount() > 0 && "Bob: Hi Ann".equals(((TextView) paid.getChildAt(paid.getChildCount() - 1).findViewById(R.id.paid_text)).getText().toString()));
        controller.pause().stop().destroy();
    }

    @Test
    public void theSurveyButtonOpensTheLivesSurvey() throws Exception {
        rule.server.lives.get(101L).addProperty("hasSurvey", true);
        rule.server.lives.get(101L).addProperty("doneSurvey", true);
        ActivityController<LivePlayerActivity> done = open(101);
        final View doneSurvey = joined(done).getView().findViewById(R.id.btn_take_survey);
        waitForFrames(doneSurvey::hasOnClickListeners);
        assertEquals(View.GONE, doneSurvey.getVisibility());
        done.pause().stop().destroy();

        rule.server.lives.get(101L).addProperty("doneSurvey", false);
        ActivityController<LivePlayerActivity> controller = open(101);
        final LiveInteractiveFragment room = joined(controller);
        final View survey = room.getView().findViewById(R.id.btn_take_survey);
        waitForFrames(() -> survey.getVisibility() == View.VISIBLE && field(room, AudienceFragment.class, "urlTemplate") != null);
        survey.performClick();
        Intent opened = shadowOf(controller.get()).getNextStartedActivity();
        assertTrue(String.valueOf(opened), opened.getDataString().startsWith("http://127.0.0.1:" + rule.server.getPort() + "/surveys/101?liveId=101&userId=7"));
        controller.pause().stop().destroy();
    }

    /** The host stops the live: its playlist stops growing, the player runs dry, the room ends. */
    @Test
    public void aLiveThatTheHostStopsWhileItIsWatchedEnds() throws Exception {
        ActivityController<LivePlayerActivity> controller = open(101);
        final LiveInteractiveFragment room = joined(controller);
        waitForFrames(() -> playing(room));
        post(101, "{\"system\":[{\"action\":\"stopLive\"}]}");
        waitFor(() -> shown(controller) instanceof EndedFragment, 250);
        controller.pause().stop().destroy();
    }

    /** The room's cabinet lists the live's two shop links, and a tap opens the first. */
    static void shopLinksOpen(ServerRule rule, Activity room) throws Exception {
        waitForFrames(() -> room.findViewById(R.id.product_promotion_view_flipper) != null
                && ((AdapterViewFlipper) room.findViewById(R.id.product_promotion_view_flipper)).getChildCount() > 0);
        AdapterViewFlipper cabinet = room.findViewById(R.id.product_promotion_view_flipper);
        assertEquals(2, cabinet.getAdapter().getCount());
        assertTrue(texts(cabinet).contains("Cal's brush set"));
        room.findViewById(R.id.product_promotion_container).performClick();
        assertEquals("http://127.0.0.1:" + rule.server.getPort() + "/shops/1?locale=en_US", shadowOf(room).getNextStartedActivity().getDataString());
    }

    @Test
    public void theCabinetOfALiveWithShopLinksOpensOne() throws Exception {
        ActivityController<LivePlayerActivity> controller = open(104);
        shopLinksOpen(rule, controller.get());
        controller.pause().stop().destroy();
    }

    /** The particles that the room's flying hearts add from now on. */
    static List<Particle> particles(LiveInteractiveFragment room) throws Exception {
        waitForFrames(() -> field(room, LiveInteractiveFragment.class, "flyingHeartHolder") instanceof FlyingHeartUnit.DispatcherUnit);
        final List<Particle> particles = new ArrayList<>();
        Field view = FlyingHeartUnit.class.getDeclaredField("particleView");
        view.setAccessible(true);
        view.set(field(room, LiveInteractiveFragment.class, "flyingHeartHolder"), new ParticleView(room.getActivity()) {
            @Override
            public void addParticle(Particle particle, long delayMillis) {
                particles.add(particle);
            }
        });
        return particles;
    }

    @Test
    public void likesAndFlyingHearts() throws Exception {
        ActivityController<LivePlayerActivity> controller = open(101);
        final LiveInteractiveFragment room = joined(controller);
        final View root = room.getView();
        final List<Particle> hearts = particles(room);
        root.findViewById(R.id.like_btn).performClick();
        assertEquals("1", ((TextView) root.findViewById(R.id.like_count)).getText().toString());
        assertEquals(1, hearts.size());
        waitForFrames(() -> Integer.valueOf(1).equals(rule.server.hearts.get(101L)));

        post(101, "{\"heart\":[{\"userId\":\"8\"}]}");
        waitForFrames(() -> hearts.size() == 2);
        controller.pause().stop().destroy();
    }

    /** The gift page at the position, once the pager shows it. */
    static GridView giftPage(final Activity activity, int position) throws Exception {
        final ViewPager pager = activity.findViewById(R.id.gift_pager);
        pager.setCurrentItem(position);
        final Fragment page = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position);
        waitForFrames(() -> page.getView() != null && ((GridView) page.getView().findViewById(R.id.gridView)).getChildCount() > 0);
        return page.getView().findViewById(R.id.gridView);
    }

    @Test
    public void sendsGiftsInCombosWithinTheBalanceAndTheFreeGiftLimit() throws Exception {
        ActivityController<LivePlayerActivity> controller = open(101);
        final Activity activity = controller.get();
        final View root = joined(controller).getView();
        final TextView balance = activity.findViewById(R.id.diamond_count);
        // The balance shown on resume, then the one that the panel asks for as it opens.
        waitForFrames(() -> "100".equals(balance.getText().toString()));
        balance.setText("");
        root.findViewById(R.id.live_gift).performClick();
        final ViewPager pager = activity.findViewById(R.id.gift_pager);
        // 45 gifts, 8 a page.
        waitForFrames(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 6 && "100".equals(balance.getText().toString()));

        // Gift 2 (20 coins) twice: one combo of two.
        GridView page = giftPage(activity, 0);
        page.performItemClick(page.getChildAt(1), 1, 1);
        activity.findViewById(R.id.send_btn).performClick();
        waitForFrames(() -> "80".equals(balance.getText().toString()));
        page.performItemClick(page.getChildAt(1), 1, 1);
        waitForFrames(() -> "60".equals(balance.getText().toString()));
        assertTrue(rule.server.channels.get(101L).toString().contains("\"giftId\":\"2\",\"amount\":2"));
        assertTrue(texts(root.findViewById(R.id.paid_text_container)).contains("Ann sent 2 Gift 2"));
        waitForFrames(() -> chat(root).contains("Ann: sent 2 Gifts 2"));

        // The free gift 1 three times, then its limit.
        page.performItemClick(page.getChildAt(0), 0, 0);
        for (int i = 0; i < 4; i++) {
            activity.findViewById(R.id.send_btn).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("You can send only 3 of this free gift", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        waitForFrames(() -> rule.server.channels.get(101L).toString().contains("\"giftId\":\"1\",\"amount\":3"));
        controller.pause().stop().destroy();
    }

    /** Sends gift 45 (450 coins), which the server refuses; the notice's buttons, "Earn more" first. */
    static android.view.ViewGroup sendAGiftOverTheBalance(final Activity activity) throws Exception {
        GridView page = giftPage(activity, 5);
        page.performItemClick(page.getChildAt(4), 4, 4);
        activity.findViewById(R.id.send_btn).performClick();
        waitForFrames(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View notice = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("[You have not enough coins for this gift, Earn more, Cancel]", texts(notice));
        return notice.findViewById(R.id.dialog_buttons);
    }

    @Test
    public void aGiftOverTheBalanceOffersTheCoinPanelWithTheBalance() throws Exception {
        ActivityController<LivePlayerActivity> controller = open(101);
        final Activity activity = controller.get();
        final TextView balance = activity.findViewById(R.id.diamond_count);
        joined(controller).getView().findViewById(R.id.live_gift).performClick();
        waitForFrames(() -> "100".equals(balance.getText().toString()));
        final View coinPanel = activity.findViewById(R.id.coin_fragment);
        sendAGiftOverTheBalance(activity).getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(coinPanel.getVisibility() != View.VISIBLE && !ShadowDialog.getLatestDialog().isShowing());

        sendAGiftOverTheBalance(activity).getChildAt(0).performClick();
        final TextView coins = activity.findViewById(R.id.coin_balance);
        waitForFrames(() -> coinPanel.getVisibility() == View.VISIBLE && "100".equals(coins.getText().toString()));
        assertEquals("100", balance.getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void theCoinPanelListsTheCoinPacksAndABuyGoesToBilling() throws Exception {
        ActivityController<LivePlayerActivity> controller = open(101);
        final Activity activity = controller.get();
        joined(controller).getView().findViewById(R.id.live_gift).performClick();
        activity.findViewById(R.id.point_count_container).performClick();
        final View coins = activity.findViewById(R.id.coin_fragment);
        final GridView packs = coins.findViewById(R.id.gridView);
        waitForFrames(() -> coins.getVisibility() == View.VISIBLE && packs.getChildCount() == 2
                && "100".equals(((TextView) coins.findViewById(R.id.coin_balance)).getText().toString()));
        assertTrue(texts(packs).contains("100") && texts(packs).contains("500"));

        // Billing has nothing for sale: the buy fails and the balance stays.
        packs.performItemClick(packs.getChildAt(1), 1, 1);
        waitForFrames(() -> ShadowLog.getLogsForTag("LivePlayerActivity").toString().contains("coin purchase failed"));
        assertEquals("100", ((TextView) coins.findViewById(R.id.coin_balance)).getText().toString());
        coins.findViewById(R.id.coin_back).performClick();
        assertEquals(View.INVISIBLE, coins.getVisibility());
        controller.pause().stop().destroy();
    }

    /** Waits for a caption in the language and checks that it shows within its 5 s of the player's position (ms). */
    static void captionShown(final TextView caption, java.util.concurrent.Callable<Long> position, String lang) throws Exception {
        final String start = "[" + lang + "] caption ";
        waitForFrames(() -> caption.getText().toString().startsWith(start));
        long second = position.call() / 1000;
        long from = 5 * Long.parseLong(caption.getText().toString().substring(start.length()));
        assertTrue(second + " in " + from, second >= from && second < from + 5);
    }

    @Test
    public void captionsInTheChosenLanguageShowInTimeWithThePicture() throws Exception {
        ActivityController<LivePlayerActivity> controller = open(101);
        final LiveInteractiveFragment room = joined(controller);
        final View root = room.getView();
        final TextView caption = root.findViewById(R.id.daltarex_caption_text);
        captionShown(caption, () -> (long) ((LivePlayer) field(room, AudienceFragment.class, "livePlayer")).createPlayerControl().getCurrentPosition(), "en");

        root.findViewById(R.id.live_caption).performClick();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.caption_fragment).getVisibility());
        android.view.ViewGroup languages = controller.get().findViewById(R.id.caption_list);
        assertEquals("[No captions, English, " + java.util.Locale.TAIWAN.getDisplayName(java.util.Locale.TAIWAN) + "]", texts(languages));
        languages.getChildAt(2).performClick();
        captionShown(caption, () -> (long) ((LivePlayer) field(room, AudienceFragment.class, "livePlayer")).createPlayerControl().getCurrentPosition(), "zh_TW");

        languages.getChildAt(0).performClick();
        waitForFrames(() -> caption.getVisibility() == View.GONE);
        controller.pause().stop().destroy();
    }

    @Test
    public void pollsCountTheOpenOnesHintNewOnesAndOpenTheirPage() throws Exception {
        ((List<?>) field(null, LiveInteractiveFragment.class, "shownPollIds")).clear();
        ActivityController<LivePlayerActivity> controller = open(101);
        final LiveInteractiveFragment room = joined(controller);
        final View root = room.getView();
        final TextView count = root.findViewById(R.id.live_vote_count);
        final View hint = root.findViewById(R.id.new_poll_hint);
        // The next info poll, once the toolbar is there: poll 1 runs, poll 2 is pending.
        waitForFrames(() -> scheduled(room, -1).contains(15L));
        scheduled(room, 15);
        waitForFrames(() -> "1".equals(count.getText().toString()) && count.isShown() && hint.isShown());

        root.findViewById(R.id.live_vote_btn).performClick();
        final RecyclerView polls = root.findViewById(R.id.pollingList);
        waitForFrames(() -> polls.isShown() && polls.getChildCount() == 1);
        assertEquals(View.GONE, hint.getVisibility());
        // Opened again while it slides out, the list stays.
        controller.get().onBackPressed();
        root.findViewById(R.id.live_vote_btn).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertTrue(polls.isShown());
        controller.get().onBackPressed();
        waitForFrames(() -> !polls.isShown());

        // The host starts poll 2.
        rule.server.lives.get(101L).getAsJsonArray("polls").get(1).getAsJsonObject().addProperty("status", "Started");
        post(101, "{\"system\":[{\"action\":\"changePollStatus\",\"pollId\":2,\"newStatus\":\"Started\"}]}");
        waitForFrames(() -> "2".equals(count.getText().toString()) && hint.isShown());
        root.findViewById(R.id.live_vote_btn).performClick();
        waitForFrames(() -> polls.isShown() && polls.getChildCount() == 2);
        assertEquals("[Poll 1, Vote, Poll 2, Vote]", texts(polls));
        polls.getChildAt(1).performClick();
        Intent page = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals("http://127.0.0.1:" + rule.server.getPort() + "/polls?liveId=101&pollId=2&userId=7&appName=YMK&locale=en_US", page.getDataString());
        controller.pause().stop().destroy();
    }

    @Test
    public void aTrainingLiveShowsTheSlidesThatTheHostTurnsToAndGoesFullscreen() throws Exception {
        ActivityController<LivePlayerActivity> controller = open(104);
        final View root = joined(controller).getView();
        final View slide = root.findViewById(R.id.trainingSlide);
        post(104, "{\"host\":[{\"action\":\"changeSlide\",\"info\":{\"fileId\":2}}]}");
        waitForFrames(() -> slide.getVisibility() == View.VISIBLE && ((ImageView) slide.findViewById(R.id.slide)).getDrawable() != null);
        assertEquals(1, rule.server.hits("/slides/"));

        // A tap on the slide shows the fullscreen toggle: fullscreen in landscape, and back.
        slide.findViewById(R.id.slide).performClick();
        View toggle = root.findViewById(R.id.live_train_slide_fullscreen_btn);
        assertTrue(toggle.isShown());
        toggle.performClick();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, controller.get().getRequestedOrientation());
        assertTrue((controller.get().getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.INVISIBLE, root.findViewById(R.id.live_bottom_toolbar).getVisibility());
        // With auto-rotate on, the device still held upright keeps the fullscreen the tap asked for.
        android.provider.Settings.System.putInt(controller.get().getContentResolver(), android.provider.Settings.System.ACCELEROMETER_ROTATION, 1);
        android.view.OrientationEventListener sensor = field(field(shown(controller), LiveInteractiveFragment.class, "panelController"),
                daltarex.pages.live.FullscreenController.class, "orientationListener");
        sensor.onOrientationChanged(0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, controller.get().getRequestedOrientation());
        toggle.performClick();
        assertEquals(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.get().getRequestedOrientation());
        assertEquals(View.VISIBLE, root.findViewById(R.id.live_bottom_toolbar).getVisibility());

        post(104, "{\"host\":[{\"action\":\"changeSlide\",\"info\":{\"fileId\":-1}}]}");
        waitForFrames(() -> slide.getVisibility() == View.INVISIBLE);
        // Shown and hidden again, the slide hides again.
        post(104, "{\"host\":[{\"action\":\"changeSlide\",\"info\":{\"fileId\":2}}]}");
        waitForFrames(() -> slide.getVisibility() == View.VISIBLE);
        post(104, "{\"host\":[{\"action\":\"changeSlide\",\"info\":{\"fileId\":-1}}]}");
        waitForFrames(() -> slide.getVisibility() == View.INVISIBLE);
        // A slide that failed to load is fetched again when asked for again.
        final List<Object> outcomes = new ArrayList<>();
        String missing = "http://127.0.0.1:" + rule.server.getPort() + "/missing.png";
        ((TrainingSlideView) slide).loadImage(missing).subscribe(outcomes::add, outcomes::add);
        waitForFrames(() -> outcomes.size() == 1);
        ((TrainingSlideView) slide).loadImage(missing).subscribe(outcomes::add, outcomes::add);
        waitForFrames(() -> outcomes.size() == 2);
        assertTrue(outcomes.get(1) instanceof Throwable);
        controller.pause().stop().destroy();
    }

    /** The position of the activated row of the list, -1 when none. */
    static int marked(android.widget.ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).isActivated()) {
                return list.getFirstVisiblePosition() + i;
            }
        }
        return -1;
    }

    @Test
    public void theCabinetTheShopListAndTheSkuPanelFollowTheHost() throws Exception {
        ActivityController<LivePlayerActivity> controller = open(101);
        final Activity activity = controller.get();
        final View root = joined(controller).getView();
        waitForFrames(() -> root.findViewById(R.id.cabinet_shop_list_item_count) != null);
        final TextView count = root.findViewById(R.id.cabinet_shop_list_item_count);
        final AdapterViewFlipper cabinet = root.findViewById(R.id.product_promotion_view_flipper);
        waitForFrames(() -> "2".equals(count.getText().toString()) && cabinet.getAdapter() != null);
        post(101, "{\"host\":[{\"action\":\"changeProduct\",\"info\":{\"productId\":\"p2\"}}]}");
        waitForFrames(() -> cabinet.getDisplayedChild() == 1);

        // The shop list opens with the host's product marked, and follows it.
        root.findViewById(R.id.cabinet_shop_list_entry_container).performClick();
        waitForFrames(() -> activity.findViewById(R.id.shop_list) != null && activity.findViewById(R.id.shop_list).isShown()
                && marked((android.widget.ListView) activity.findViewById(R.id.shop_list)) == 1);
        final android.widget.ListView shop = activity.findViewById(R.id.shop_list);
        assertEquals("[p1, Try, Add to cart, Buy now, p2, Try, Add to cart, Buy now]", texts(shop));
        post(101, "{\"host\":[{\"action\":\"changeProduct\",\"info\":{\"productId\":\"p1\"}}]}");
        waitForFrames(() -> marked(shop) == 0 && cabinet.getDisplayedChild() == 0);

        // The host shows the blush: the cabinet shows it, the SKU panel goes to it.
        post(101, "{\"host\":[{\"action\":\"changeSku\",\"info\":{\"skuGUID\":\"sku-2\"}}]}");
        waitForFrames(() -> cabinet.getAdapter() instanceof ycl.livecore.pages.live.adapter.SkuAdapter && cabinet.getDisplayedChild() == 1);
        assertEquals(1, ((android.widget.ListView) field(field(shown(controller), LiveInteractiveFragment.class, "productFragment"), ProductSkuFragment.class, "list")).getSelectedItemPosition());
        controller.pause().stop().destroy();
    }

    @Test
    public void productsGoIntoTheCartWhichChecksOutToItsPaymentPage() throws Exception {
        ActivityController<LivePlayerActivity> controller = open(101);
        final Activity activity = controller.get();
        final View root = joined(controller).getView();
        openProductBar(activity, root);
        final android.widget.ListView shop = activity.findViewById(R.id.shop_list);
        final TextView checkout = activity.findViewById(R.id.shop_checkout);
        assertEquals("Check out (0)", checkout.getText().toString());
        shop.getChildAt(0).findViewById(R.id.product_add_to_cart).performClick();
        waitForFrames(() -> "Check out (1)".equals(checkout.getText().toString()));
        shop.getChildAt(1).findViewById(R.id.product_add_to_cart).performClick();
        waitForFrames(() -> "Check out (2)".equals(checkout.getText().toString()));
        assertEquals(1, rule.server.carts.size());

        checkout.performClick();
        waitForFrames(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals("[{\"productId\":\"p1\",\"quantity\":1},{\"productId\":\"p2\",\"quantity\":1}]", rule.server.orders.get(0).get("items").toString());
        String orderId = rule.server.orders.get(0).get("orderId").getAsString();
        assertEquals("http://127.0.0.1:" + rule.server.getPort() + "/pay/" + orderId, shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals("Check out (0)", checkout.getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void sharesTheLiveAndSaysHowItWent() throws Exception {
        ActivityController<LivePlayerActivity> controller = open(101);
        final Activity activity = controller.get();
        joined(controller);
        activity.findViewById(R.id.live_share_container).performClick();
        waitForFrames(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        android.view.ViewGroup buttons = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_buttons);
        assertEquals("[Share now, Cancel]", texts(buttons));
        buttons.getChildAt(0).performClick();

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Ann Host is live: Ann Host's show 101 ybc://live/101", send.getStringExtra(Intent.EXTRA_TEXT));
        // An app is picked: the chooser says so.
        for (String key : chooser.getExtras().keySet()) {
            if (chooser.getExtras().get(key) instanceof android.content.IntentSender) {
                ((android.content.IntentSender) chooser.getExtras().get(key)).sendIntent(activity, 0, null, null, null);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("The live is shared", ((TextView) ShadowToast.getLatestToast().getView()).getText().toString());
        controller.pause().stop().destroy();
    }

    /** The live's product bar, opened from the cabinet, once its lists are there. */
    static void openProductBar(final Activity activity, View root) throws Exception {
        waitForFrames(() -> root.findViewById(R.id.cabinet_shop_list_entry_container) != null
                && root.findViewById(R.id.cabinet_shop_list_entry_container).isShown());
        root.findViewById(R.id.cabinet_shop_list_entry_container).performClick();
        waitForFrames(() -> activity.findViewById(R.id.shop_list) != null
                && ((android.view.ViewGroup) activity.findViewById(R.id.shop_list)).getChildCount() == 2
                && ((android.view.ViewGroup) activity.findViewById(R.id.product_promotion_bottom_bar_container)).getChildCount() == 2);
    }

    @Test
    public void aSkuOfTheLiveIsTriedOnInTheMakeupEditorWhichComesBackToTheLive() throws Exception {
        ActivityController<LivePlayerActivity> controller = open(101);
        final Activity activity = controller.get();
        openProductBar(activity, joined(controller).getView());
        android.widget.ListView skus = (android.widget.ListView) ((android.view.ViewGroup) activity.findViewById(R.id.product_promotion_bottom_bar_container)).getChildAt(1);
        skus.performItemClick(skus.getChildAt(1), 1, 1);

        Intent tryOn = shadowOf(activity).getNextStartedActivity();
        assertEquals("ymk://action_pickphoto/blush?SkuGuid=sku-2", tryOn.getDataString());
        assertEquals(com.torletro.youcammakeup.activity.EditorActivity.class.getName(),
                activity.getPackageManager().resolveActivity(tryOn, 0).activityInfo.name);
        Intent back = tryOn.getParcelableExtra("SENDER_INTENT");
        assertEquals("ybc://live/101", back.getDataString());
        assertEquals(LivePlayerActivity.class.getName(), back.getComponent().getClassName());
        // The editor opens and asks for the photo to try the SKU on.
        EditorActivity editor = Robolectric.buildActivity(EditorActivity.class, tryOn).setup().get();
        assertEquals(Intent.ACTION_PICK, shadowOf(editor).getNextStartedActivityForResult().intent.getAction());
        controller.pause().stop().destroy();
    }

    @Test
    public void aProductTriedOnInTheLiveCameraLeavesTheLiveInAFloatingWindow() throws Exception {
        ActivityController<LivePlayerActivity> controller = open(101);
        final Activity activity = controller.get();
        final View root = joined(controller).getView();
        openProductBar(activity, root);
        ((android.view.ViewGroup) activity.findViewById(R.id.shop_list)).getChildAt(0).findViewById(R.id.product_try).performClick();

        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertEquals(LiveHelper.LIVE_CAMERA_ACTIVITY, camera.getComponent().getClassName());
        assertTrue(camera.getBooleanExtra("SponsoredMode", false));
        assertEquals("sku-lipstick", camera.getStringExtra("extra_sku_guid"));
        assertEquals("look-natural", camera.getStringExtra("extra_look_guid"));
        assertEquals(View.GONE, root.findViewById(R.id.info_panel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.product_promotion_bottom_bar_root).getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void theTryLookButtonOpensTheLiveCameraOnTheHostsLook() throws Exception {
        ActivityController<LivePlayerActivity> controller = open(101);
        final Activity activity = controller.get();
        joined(controller);
        post(101, "{\"host\":[{\"action\":\"changeLook\",\"info\":{\"lookGUID\":\"look-natural\",\"currentType\":\"lipstick\","
                + "\"makeups\":[{\"type\":\"lipstick\",\"skuGuid\":\"sku-lipstick\",\"skuItemGuid\":\"sku-lipstick-coral\"}]}}]}");
        waitForFrames(() -> "look-natural".equals(field(shown(controller), AudienceFragment.class, "lookGuid")));
        activity.findViewById(R.id.live_try_look_btn).performClick();
        // The first time, a dialog asks first.
        waitForFrames(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.alertDialog_buttonPositive).performClick();
        Intent camera = shadowOf(activity).getNextStartedActivity();
        assertTrue(camera.getBooleanExtra("LiveCameraMode", false));
        assertEquals("look-natural", camera.getStringExtra("extra_look_guid"));

        // The camera opens on that intent, starts its preview and tries the look on.
        MakeupState.getCurrent().reset();
        LiveCameraActivity screen = Robolectric.buildActivity(LiveCameraActivity.class, camera).setup().get();
        SurfaceView surface = (SurfaceView) ((SurfaceViewCamera) screen.findViewById(R.id.cameraPreview)).getChildAt(0);
        for (SurfaceHolder.Callback callback : ((ShadowSurfaceView) shadowOf(surface)).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        assertTrue(shadowOf(((SurfacePreviewController) ((SurfaceViewCamera) screen.findViewById(R.id.cameraPreview)).getController()).getCamera()).isPreviewing());
        ReflectionHelpers.<java.util.concurrent.Future<?>>getField(screen, "tryLook").get(5, TimeUnit.SECONDS);
        assertEquals("look-natural", MakeupState.getCurrent().getLabel());
        controller.pause().stop().destroy();
    }

    /** Signs in on the sign-in screen that the room opened, the room paused under it until it finishes. */
    static void signInOnTheScreenOpened(ActivityController<LivePlayerActivity> controller) {
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        controller.pause();
        SignInScreen screen = Robolectric.buildActivity(SignInScreen.class, intent).setup().get();
        android.app.AlertDialog prompt = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please sign in first", shadowOf(prompt).getTitle().toString());
        prompt.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing() && app.daltarex.DaltaRex.getAccount().getToken() != null);
        controller.resume();
    }

    @Test
    public void aViewerWhoSignsInFromFollowThenFollowsTheHost() throws Exception {
        app.daltarex.DaltaRex.setAccount(new com.renvivel.model.network.account.Account(RuntimeEnvironment.getApplication(), null, null));
        ActivityController<LivePlayerActivity> controller = open(101);
        final View follow = joined(controller).getView().findViewById(R.id.follow_btn);
        final View.OnClickListener signedOut = shadowOf(follow).getOnClickListener();
        follow.performClick();
        signInOnTheScreenOpened(controller);
        final long me = app.daltarex.DaltaRex.getAccount().getUserId();
        // Back in the room, the button is bound again for the user now signed in.
        waitForFrames(() -> follow.isShown() && shadowOf(follow).getOnClickListener() != signedOut);
        follow.performClick();
        waitForFrames(() -> rule.server.follows.get(me) != null && rule.server.follows.get(me).contains(11L));
        controller.pause().stop().destroy();
    }

    @Test
    public void aViewerWhoIsSignedOutIsAskedToSignInBeforeSendingGiftsFromTheirOwnCoins() throws Exception {
        app.daltarex.DaltaRex.setAccount(new com.renvivel.model.network.account.Account(RuntimeEnvironment.getApplication(), null, null));
        ActivityController<LivePlayerActivity> controller = open(101);
        final Activity activity = controller.get();
        final View root = joined(controller).getView();
        // Another viewer's gift flies for a viewer who is signed out, too.
        final List<Particle> particles = particles(joined(controller));
        final java.util.concurrent.Future<?> cache = app.daltarex.service.GiftCache.getInstance().fetchGiftsFromServer();
        waitFor(cache::isDone);
        post(101, "{\"gift\":[{\"userId\":\"8\",\"name\":\"Bob\",\"giftId\":\"3\",\"amount\":1}]}");
        waitForFrames(() -> particles.size() == 1);
        final View gifts = activity.findViewById(R.id.gift_fragment);
        root.findViewById(R.id.live_gift).performClick();
        assertTrue(gifts.getVisibility() != View.VISIBLE);
        signInOnTheScreenOpened(controller);
        root.findViewById(R.id.live_gift).performClick();
        assertEquals(View.VISIBLE, gifts.getVisibility());
        // The new user's coins on the server; gift 2 (20 coins) is paid from them, as the coin panel then shows.
        final TextView balance = activity.findViewById(R.id.diamond_count);
        waitForFrames(() -> "100".equals(balance.getText().toString()));
        GridView page = giftPage(activity, 0);
        page.performItemClick(page.getChildAt(1), 1, 1);
        activity.findViewById(R.id.send_btn).performClick();
        waitForFrames(() -> rule.server.channels.get(101L).toString().contains("\"giftId\":\"2\""));
        activity.findViewById(R.id.point_count_container).performClick();
        final TextView coins = activity.findViewById(R.id.coin_balance);
        waitForFrames(() -> "80".equals(coins.getText().toString()));
        controller.pause().stop().destroy();
    }

    @Test
    public void aSlowStreamShowsTheNetworkUnstablePanelUntilItPlays() throws Exception {
        rule.server.playlistDelayMs = 3000;
        ActivityController<LivePlayerActivity> controller = open(104);
        final View panel = controller.get().findViewById(R.id.network_unstable_panel);
        waitForFrames(() -> panel.isShown());
        assertEquals("[The network is unstable]", texts(panel));
        waitForFrames(() -> !panel.isShown());
        assertTrue(((LivePlayer) field(shown(controller), AudienceFragment.class, "livePlayer")).createPlayerControl().isPlaying());
        controller.pause().stop().destroy();
    }

    @Test
    public void closeLeavesTheRoom() throws Exception {
        ActivityController<LivePlayerActivity> controller = open(101);
        joined(controller);
        waitForFrames(() -> rule.server.viewers.get(101L).containsKey(7L));
        controller.get().findViewById(R.id.live_close_container).performClick();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        waitForFrames(() -> !rule.server.viewers.get(101L).containsKey(7L));
    }

    @Test
    public void audienceListOpensAViewersProfileToFollowAndUnfollow() throws Exception {
        com.google.gson.JsonObject bob = new com.google.gson.JsonObject();
        bob.addProperty("userId", 8);
        bob.addProperty("displayName", "Bob");
        rule.server.viewers.put(101L, new java.util.LinkedHashMap<Long, com.google.gson.JsonObject>());
        rule.server.viewers.get(101L).put(8L, bob);
        ActivityController<LivePlayerActivity> controller = open(101);
        final View root = joined(controller).getView();
        final RecyclerView audience = root.findViewById(R.id.live_audience_list);
        waitForFrames(() -> audience.getChildCount() > 0);
        audience.getChildAt(0).performClick();
        final View profile = controller.get().findViewById(R.id.audience_profile_container);
        waitForFrames(() -> texts(profile).contains("Bob") && controller.get().findViewById(R.id.audience_profile_follow).isShown());
        controller.get().findViewById(R.id.audience_profile_follow).performClick();
        waitForFrames(() -> controller.get().findViewById(R.id.audience_profile_following).isShown());
        assertTrue(rule.server.follows.get(7L).contains(8L));
        controller.get().findViewById(R.id.audience_profile_following).performClick();
        waitForFrames(() -> !rule.server.follows.get(7L).contains(8L));
        controller.pause().stop().destroy();
    }

    // ---- rules and error paths ----

    @Test
    public void aJoinThatKeepsFailingGivesUpAfterThreeTries() throws Exception {
        rule.server.joinFailures = 5;
        ActivityController<LivePlayerActivity> controller = open(101);
        waitForFrames(() -> rule.server.hits("/live/joinLive") == 3);
        for (int i = 0; i < 20; i++) {
            waitForFrames(() -> true);
        }
        assertEquals(3, rule.server.hits("/live/joinLive"));
        assertTrue(MessageDispatcher.getInstance().getMessageHub() == null);
        controller.pause().stop().destroy();
    }

    static boolean playing(AudienceFragment room) throws Exception {
        com.pf.exoplayer2.ui.PlayerControl control = ((LivePlayer) field(room, AudienceFragment.class, "livePlayer")).createPlayerControl();
        return control != null && control.isPlaying();
    }

    @Test
    public void theHostPausesAndResumesTheLive() throws Exception {
        ActivityController<LivePlayerActivity> controller = open(104);
        final LiveInteractiveFragment room = joined(controller);
        final View resume = room.getView().findViewById(R.id.live_resume_panel);
        waitForFrames(() -> playing(room));
        post(104, "{\"system\":[{\"action\":\"pauseLive\"}]}");
        waitForFrames(() -> resume.isShown() && !playing(room));
        post(104, "{\"system\":[{\"action\":\"resumeLive\"}]}");
        waitForFrames(() -> !resume.isShown() && playing(room));
        controller.pause().stop().destroy();
    }

    @Test
    public void othersGiftsAndPurchasesShowOverTheVideoButOwnEchoesDoNot() throws Exception {
        ActivityController<LivePlayerActivity> controller = open(101);
        final LiveInteractiveFragment room = joined(controller);
        final View root = room.getView();
        final List<Particle> particles = particles(room);
        final View paid = root.findViewById(R.id.paid_text_container);
        // The gift cache outlives a test: its pictures are to come from this test's server.
        final java.util.concurrent.Future<?> gifts = app.daltarex.service.GiftCache.getInstance().fetchGiftsFromServer();
        waitFor(gifts::isDone);
        post(101, "{\"gift\":[{\"userId\":\"7\",\"name\":\"Ann\",\"giftId\":\"2\",\"amount\":1}],"
                + "\"chat\":[{\"userId\":\"7\",\"name\":\"Ann\",\"text\":\"An echo\"}]}");
        post(101, "{\"gift\":[{\"userId\":\"8\",\"name\":\"Bob\",\"giftId\":\"3\",\"amount\":1}],"
                + "\"product\":[{\"action\":\"productPurchase\",\"userBuyCount\":3}]}");
        waitForFrames(() -> texts(paid).contains("Bob sent 1 Gift 3") && texts(paid).contains("3 viewers bought this"));
        assertTrue(!texts(paid).contains("Ann"));
        waitForFrames(() -> particles.size() == 1);
        assertEquals("GiftParticle", particles.get(0).getClass().getSimpleName());
        assertEquals("[]", chat(root));
        // Two gifts that come together fly each.
        post(101, "{\"gift\":[{\"userId\":\"8\",\"name\":\"Bob\",\"giftId\":\"4\",\"amount\":1},"
                + "{\"userId\":\"9\",\"name\":\"Cy\",\"giftId\":\"5\",\"amount\":1}]}");
        waitForFrames(() -> particles.size() == 3);
        controller.pause().stop().destroy();
    }
}
