package com.torletro.beautycircle.controller.clflurry;

import com.pf.common.utility.Log;

/**
 * What is done in a live room; it is logged under "CLFlurry" when made, no analytics service is
 * linked.
 */
public class LiveRoomEvent {
    /** When the live room last opened a web page, in ms. */
    public static long urlOpenTime;

    public LiveRoomEvent(String operation, long liveId) {
        this(operation, liveId, null);
    }

    public LiveRoomEvent(String operation, long liveId, String postId) {
        Log.info("CLFlurry", "BC_Live_Room operation=" + operation + " live_id=" + liveId + (postId != null ? " post_id=" + postId : ""));
    }

    public static void setUrlOpenTime(long millis) {
        urlOpenTime = millis;
    }
}
