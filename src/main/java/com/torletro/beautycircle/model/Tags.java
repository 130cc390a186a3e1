package com.torletro.beautycircle.model;

import android.net.Uri;

import com.renvivel.model.Model;

import java.util.List;

/**
 * The tags of a post; a LIVE post carries its live.
 */
public class Tags extends Model {
    public LiveTag liveTag;

    public static class LiveTag extends Model {
        public Long liveId;
        public String hostName;
        public String status;
        public String type;
        public String startTime;
        public String endTime;
        public boolean remindMe;
        public Uri replayUrl;
        public List<String> snapshots;
        public String snapshotSize;
        public Long totalLikes;
        public Long totalViewers;
    }
}
