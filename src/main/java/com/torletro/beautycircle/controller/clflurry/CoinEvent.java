package com.torletro.beautycircle.controller.clflurry;

import com.pf.common.utility.Log;

/**
 * A coin group shown or clicked; it is logged under "CLFlurry" when made, no analytics service is
 * linked.
 */
public class CoinEvent {
    public CoinEvent(String operation, long groupId, String groupType, String source) {
        Log.info("CLFlurry", "BC_Coin operation=" + operation + " groupId=" + groupId + " type=" + groupType + " source=" + source);
    }
}
