package com.torletro.beautycircle.controller.adapter.videowall;

import ycl.livecore.model.Live;

/**
 * One tile of the video wall: a live, a replay or the schedule entry.
 */
public class VideoWallItem {
    private final Live.VideoWallLiveInfo info;

    public VideoWallItem(Live.VideoWallLiveInfo info) {
        this.info = info;
    }

    public Live.VideoWallLiveInfo getInfo() {
        return info;
    }
}
