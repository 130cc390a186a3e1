// Stand-in for ExoPlayer 2.8's EventLogger (not served): logs a player's load errors to logcat,
// under the tag "EventLogger".
package com.google.android.exoplayer2.util;

import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.MediaSourceEventListener.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaSourceEventListener.MediaLoadData;
import com.google.android.exoplayer2.trackselection.TrackSelector;

import java.io.IOException;

public class EventLogger implements AnalyticsListener {
    public EventLogger(@Nullable TrackSelector trackSelector) {
    }

    @Override
    public void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData,
            IOException error, boolean wasCanceled) {
        Log.e("EventLogger", "internalError [window=" + eventTime.windowIndex + ", loadError]", error);
    }
}
