package com.torletro.beautycircle.controller.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torletro.beautycircle.R;
import com.torletro.beautycircle.controller.activity.CoinBalanceActivity;
import com.torletro.beautycircle.controller.activity.CouponExchangeActivity;
import com.torletro.beautycircle.controller.activity.LiveCoinHistoryActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import replacement.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class CoinScreensTest {
    @Rule
    public ServerRule rule = new ServerRule();

    /** Waits until the list holds the count of items, then shows the row at the position. */
    static View row(Activity activity, final int count, final int position) throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getItemCount() == count;
            }
        });
        list.scrollToPosition(position);
        ServerRule.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.findViewHolderForAdapterPosition(position) != null;
            }
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Waits until the row at the position shows the text in its view of the id. */
    static void waitForText(Activity activity, final int position, final int id, final String expected) throws Exception {
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.list);
        ServerRule.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null
                && expected.equals(text(list.findViewHolderForAdapterPosition(position).itemView, id)));
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void coinGroupsListAndATapOpensTheCouponsOfTheGroup() throws Exception {
        CoinBalanceActivity activity = Robolectric.buildActivity(CoinBalanceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CoinBalanceActivity.class).putExtra("source", "live")).setup().get();
        View second = row(activity, 3, 1);
        assertEquals("Coupon group 2", text(second, R.id.promote_title));
        assertEquals("100", text(second, R.id.promote_coin_icon_value));
        second.performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(CouponExchangeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(2L, opened.getLongExtra("COUPON_GROUP_ID", 0));
        assertEquals("live", opened.getStringExtra("COUPON_SOURCE"));
        assertTrue(opened.getStringExtra("COUPON_GROUP_INFO").contains("Coupons of group 2"));
    }

    @Test
    public void couponsOfAGroupWithSelection() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CouponExchangeActivity.class)
                .putExtra("COUPON_GROUP_ID", 2L).putExtra("COUPON_GROUP_INFO", "{\"title\":\"Coupon group 2\"}");
        CouponExchangeActivity activity = Robolectric.buildActivity(CouponExchangeActivity.class, intent).setup().get();
        View first = row(activity, 3, 0);
        View third = row(activity, 3, 2);
        assertEquals("30% off", text(third, R.id.coupon_discount));
        assertEquals("100", text(third, R.id.coupon_exchange_amount));
        assertEquals("Coupon group 2", text(activity.findViewById(R.id.list_header), R.id.promote_title));
        assertEquals(View.GONE, activity.findViewById(R.id.promote_coin_icon_value).getVisibility());
        assertEquals("Group 2 coupons", text(activity.findViewById(R.id.list_footer), R.id.footer_detail_text));

        first.performClick();
        third.performClick();
        assertEquals("Selected: 30% off", text(activity, R.id.coupon_selected));
        assertTrue(third.isSelected());
        assertFalse(first.isSelected());
    }

    @Test
    public void coinHistoryEarnedAndUsedPagedByCursor() throws Exception {
        for (int i = 1; i <= 24; i++) {
            rule.server.addCoinLog("token-7", "earn", i, "Daily check-in");
        }
        rule.server.addCoinLog("token-7", "use", 30, "Coupon 101");
        LiveCoinHistoryActivity activity = Robolectric.setupActivity(LiveCoinHistoryActivity.class);
        View first = row(activity, 20, 0);
        assertEquals("Welcome coins", text(first, R.id.coin_history_title));
        assertEquals("100", text(first, R.id.coin_history_amount));
        assertTrue(text(first, R.id.coin_history_valid_date).startsWith("Valid until "));
        row(activity, 20, 19);
        assertEquals("24", text(row(activity, 25, 24), R.id.coin_history_amount));
        assertEquals(2, rule.server.hits("/credit/listActLog"));

        ((ViewGroup) activity.findViewById(R.id.list_header)).getChildAt(1).performClick();
        View used = row(activity, 1, 0);
        assertEquals("-30", text(used, R.id.coin_history_amount));
        assertEquals(activity.getResources().getColor(R.color.bc_color_app_main_style), ((TextView) used.findViewById(R.id.coin_history_amount)).getCurrentTextColor());
        assertEquals("", text(used, R.id.coin_history_valid_date));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
