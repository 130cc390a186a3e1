package com.torletro.beautycircle.controller.clflurry;

import com.pf.common.utility.Log;

/**
 * An entry into the live screens; it is logged under "CLFlurry", no analytics service is linked.
 */
public class LiveEntryEvent {
    public static void send(String source) {
        Log.info("CLFlurry", "BC_Live_Entry source=" + source);
    }
}
