package com.torletro.beautycircle.controller.clflurry;

import com.pf.common.utility.Log;

/**
 * A coupon shown; it is logged under "CLFlurry" when made, no analytics service is linked.
 */
public class CouponEvent {
    public CouponEvent(String operation, String couponId, String groupId, String source) {
        Log.info("CLFlurry", "BC_Coupon operation=" + operation + " couponId=" + couponId + " groupId=" + groupId + " source=" + source);
    }
}
