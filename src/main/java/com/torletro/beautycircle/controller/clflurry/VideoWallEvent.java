package com.torletro.beautycircle.controller.clflurry;

import com.pf.common.utility.Log;

/**
 * What is done on the video wall; it is logged under "CLFlurry" when made, no analytics service is
 * linked.
 */
public class VideoWallEvent {
    public static String source;

    public VideoWallEvent(String operation) {
        Log.info("CLFlurry", "BC_Video_Wall operation=" + operation);
    }

    public VideoWallEvent(String operation, long stayTimeMillis, int lastPosition) {
        Log.info("CLFlurry", "BC_Video_Wall operation=" + operation + " stay_time=" + stayTimeMillis + " last_position=" + lastPosition);
    }

    public VideoWallEvent(String operation, String type, long id) {
        Log.info("CLFlurry", "BC_Video_Wall operation=" + operation + " type=" + type + " id=" + id);
    }

    public static void setSource(String source) {
        VideoWallEvent.source = source;
    }
}
