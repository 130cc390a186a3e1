package com.torletro.beautycircle.utility;

import android.app.Activity;
import android.content.Intent;

import com.torletro.beautycircle.controller.activity.CouponExchangeActivity;

/**
 * Opens the coupon screens.
 */
public final class CouponRouter {
    private CouponRouter() {
    }

    /**
     * The coupons of a coin group; info is the group's info as JSON, source is where the user came
     * from.
     */
    public static void openCouponExchange(Activity activity, long groupId, String info, String source) {
        activity.startActivity(new Intent(activity, CouponExchangeActivity.class)
                .putExtra("COUPON_GROUP_ID", groupId)
                .putExtra("COUPON_GROUP_INFO", info)
                .putExtra("COUPON_SOURCE", source));
    }
}
