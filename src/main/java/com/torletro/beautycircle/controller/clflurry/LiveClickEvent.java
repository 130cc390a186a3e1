package com.torletro.beautycircle.controller.clflurry;

import com.pf.common.utility.Log;

/**
 * A tap on a live in a list; it is logged under "CLFlurry" when made, no analytics service is linked.
 */
public class LiveClickEvent {
    public LiveClickEvent(String operation, Long liveId) {
        Log.info("CLFlurry", "BC_Live_Click operation=" + operation + " live_id=" + liveId);
    }
}
