package com.torletro.beautycircle.controller.clflurry;

import com.pf.common.utility.Log;

/**
 * What is done with a live's products; it is logged under "CLFlurry" when made, no analytics
 * service is linked.
 */
public class BC_Product_ListEvent {
    public enum Operation {
        SHARE, ADD_TO_CART, CART, SHOW, PURCHASE, PRODUCT_POST
    }

    public BC_Product_ListEvent(Operation operation, String liveId, String productId) {
        Log.info("CLFlurry", "BC_Product_List operation=" + operation.name().toLowerCase(java.util.Locale.US) + " live_id=" + liveId + " product_id=" + productId);
    }
}
