// Stand-in for ExoPlayer 2.8's AnalyticsListener (not served): told of a player's load errors.
package com.google.android.exoplayer2.analytics;

import com.google.android.exoplayer2.source.MediaSourceEventListener.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaSourceEventListener.MediaLoadData;

import java.io.IOException;

public interface AnalyticsListener {
    final class EventTime {
        public final long realtimeMs;
        public final int windowIndex;

        public EventTime(long realtimeMs, int windowIndex) {
            this.realtimeMs = realtimeMs;
            this.windowIndex = windowIndex;
        }
    }

    void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error,
            boolean wasCanceled);
}
