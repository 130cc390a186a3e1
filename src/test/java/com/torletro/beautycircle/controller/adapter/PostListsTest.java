package com.torletro.beautycircle.controller.adapter;

import static com.torletro.beautycircle.controller.adapter.CoinScreensTest.row;
import static com.torletro.beautycircle.controller.adapter.CoinScreensTest.text;
import static com.torletro.beautycircle.controller.adapter.CoinScreensTest.waitForText;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.support.v7.widget.RecyclerView;
import android.widget.Spinner;
import android.widget.TextView;

import com.torletro.beautycircle.R;
import com.renvivel.model.Model;
import com.renvivel.model.network.account.Account;
import com.torletro.beautycircle.controller.activity.BrandLiveListActivity;
import com.torletro.beautycircle.controller.activity.CouponExchangeActivity;
import com.torletro.beautycircle.controller.activity.FollowingPostListActivity;
import com.torletro.beautycircle.controller.activity.HoroscopePostListActivity;
import com.torletro.beautycircle.controller.activity.LookSalonActivity;
import com.torletro.beautycircle.controller.activity.NotificationListActivity;
import com.torletro.beautycircle.model.CircleDetail;
import com.torletro.beautycircle.model.Post;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.daltarex.DaltaRex;

import replacement.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class PostListsTest {
    @Rule
    public ServerRule rule = new ServerRule();

    @Test
    public void followingFeedWithWhoLikedAndTheTenMinuteRefresh() throws Exception {
        ActivityController<FollowingPostListActivity> controller = Robolectric.buildActivity(FollowingPostListActivity.class).setup();
        FollowingPostListActivity activity = controller.get();
        View first = row(activity, 5, 0);
        assertEquals("Spring look", text(first, R.id.post_title));
        assertEquals("Bea Host and 1 other liked this", text(first, R.id.post_engagement_text));
        assertEquals("Ann Host liked this", text(row(activity, 5, 1), R.id.post_engagement_text));
        assertEquals(View.GONE, row(activity, 5, 2).findViewById(R.id.post_engagement_text).getVisibility());
        assertEquals(1, rule.server.hits("/post/listFollowingPost"));

        controller.pause().resume();
        assertEquals(1, rule.server.hits("/post/listFollowingPost"));
        ((FollowingPostListAdapter) ((RecyclerView) activity.findViewById(R.id.list)).getAdapter()).lastRefreshTime -= 11 * 60 * 1000;
        controller.pause().resume();
        row(activity, 5, 0);
        assertEquals(2, rule.server.hits("/post/listFollowingPost"));
    }

    @Test
    public void monthlyHoroscopeOfTheChosenSign() throws Exception {
        HoroscopePostListActivity activity = Robolectric.setupActivity(HoroscopePostListActivity.class);
        String month = new SimpleDateFormat("MMM yyyy", Locale.US).format(new Date());
        View first = row(activity, 6, 0);
        assertEquals("The month of sign 1 in " + month, text(first, R.id.post_content));
        assertEquals(month.substring(0, 3).toUpperCase(Locale.US), text(first, R.id.post_horoscope_header_index));
        assertEquals(View.GONE, first.findViewById(R.id.post_title).getVisibility());

        ((Spinner) ((ViewGroup) activity.findViewById(R.id.list_header)).getChildAt(0)).setSelection(4);
        waitForText(activity, 0, R.id.post_content, "The month of sign 5 in " + month);
        row(activity, 6, 0).performClick();
        assertEquals(Uri.parse("ybc://post/5004?source=Horoscope_Fortune&commentIndex=0"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void lookSalonOfBothLookTypes() throws Exception {
        LookSalonActivity activity = Robolectric.setupActivity(LookSalonActivity.class);
        assertEquals("Spring look", text(row(activity, 3, 0), R.id.post_title));
        assertEquals("Daily glow", text(row(activity, 3, 1), R.id.post_title));
        ((ViewGroup) activity.findViewById(R.id.list_header)).getChildAt(1).performClick();
        View nails = row(activity, 1, 0);
        assertEquals("Bold nails", text(nails, R.id.post_title));
        assertEquals("Bea Host", text(nails, R.id.post_top_panel));
        nails.performClick();
        assertEquals(Uri.parse("ybc://post/302?source=YCNLook"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void brandLivesAsPostsUnderTheTrainingCircle() throws Exception {
        BrandLiveListActivity activity = Robolectric.setupActivity(BrandLiveListActivity.class);
        View first = row(activity, 2, 0);
        assertEquals("Training: 2 lives", ((TextView) ((ViewGroup) activity.findViewById(R.id.list_header)).getChildAt(0)).getText().toString());
        assertEquals("Ann Host's show 101", text(first, R.id.post_title));
        assertEquals("Ann Host", text(first, R.id.post_top_panel));
        first.performClick();
        assertEquals(Uri.parse("ybc://post/1010?source=MeCircles"), shadowOf(activity).getNextStartedActivity().getData());
        CircleDetail training = BrandLiveListAdapter.fetchCircleDetail().get();
        assertEquals(-3L, (long) training.id);
        assertEquals(Uri.parse("http://127.0.0.1:" + rule.server.getPort() + "/snapshots/102.jpg"), training.postThumbnails.get(1));
    }

    @Test
    public void notificationsOfTheSignedInUser() throws Exception {
        NotificationListActivity activity = Robolectric.setupActivity(NotificationListActivity.class);
        assertEquals("Ann Host started following you", text(row(activity, 3, 0), R.id.notification_message));
        View liked = row(activity, 3, 2);
        assertEquals("Bea Host liked your post My first look", text(liked, R.id.notification_message));
        liked.performClick();
        assertEquals(Uri.parse("ybc://post/305?source=Notification"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void engagementLineNamesTheFirstIssuerAndCountsTheOthers() throws Exception {
        FollowingPostListActivity activity = Robolectric.setupActivity(FollowingPostListActivity.class);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        row(activity, 5, 0);
        FollowingPostListAdapter feed = (FollowingPostListAdapter) list.getAdapter();
        PfBasePostListAdapter.PostListViewHolder holder = (PfBasePostListAdapter.PostListViewHolder) feed.onCreateViewHolder(list, 0);
        String[][] cases = {
                {"SkuReview", "1", "Bea Host", "Bea Host reviewed this product"},
                {"SkuReview", "2", "Bea Host,Cal", null},
                {"Like", "2", ",Bea Host", null},
                {"Comment", "3", "Ann,Bea,Cal", "Ann and 2 others commented on this"},
                {"CirIn", "2", "Ann,Bea", "Ann and 1 other circled this in"},
        };
        for (String[] c : cases) {
            StringBuilder issuers = new StringBuilder();
            for (String name : c[2].split(",", -1)) {
                issuers.append(issuers.length() == 0 ? "" : ",").append("{\"id\":1,\"name\":\"").append(name).append("\"}");
            }
            feed.bindPostItem(Model.parse(Post.class, "{\"postId\":1,\"react\":{\"type\":\"" + c[0] + "\",\"info\":{\"count\":"
                    + c[1] + ",\"issuers\":[" + issuers + "]}}}"), 0, holder);
            assertEquals(c[3] == null ? View.GONE : View.VISIBLE, holder.post_engagement_text.getVisibility());
            assertEquals(holder.post_engagement_text.getVisibility(), holder.post_engagement_divider.getVisibility());
            if (c[3] != null) {
                assertEquals(c[3], holder.post_engagement_text.getText().toString());
            }
        }
    }

    @Test
    public void listsWithNothingToAskShowTheFailure() throws Exception {
        CouponExchangeActivity coupons = Robolectric.buildActivity(CouponExchangeActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CouponExchangeActivity.class).putExtra("COUPON_SOURCE", "live")).setup().get();
        HoroscopePostListActivity horoscope = Robolectric.setupActivity(HoroscopePostListActivity.class);
        row(horoscope, 6, 0);
        HoroscopePostListAdapter signs = (HoroscopePostListAdapter) ((RecyclerView) horoscope.findViewById(R.id.list)).getAdapter();
        signs.setSelectedIndex(12);
        signs.refresh();
        DaltaRex.setAccount(new Account(RuntimeEnvironment.getApplication(), null, null));
        BrandLiveListActivity brands = Robolectric.setupActivity(BrandLiveListActivity.class);
        for (Activity activity : new Activity[]{coupons, horoscope, brands}) {
            final TextView empty = (TextView) activity.findViewById(R.id.list_empty);
            ServerRule.waitFor(() -> empty.getVisibility() == View.VISIBLE);
        }
        assertEquals("Could not load the list", ((TextView) horoscope.findViewById(R.id.list_empty)).getText().toString());
        assertEquals("Nothing here yet", ((TextView) brands.findViewById(R.id.list_empty)).getText().toString());
        assertEquals(0, rule.server.hits("/credit/listCouponDetail") + rule.server.hits("/live/listBrandLive"));
    }
}
