// Stand-in for ExoPlayer 2.8's AnalyticsCollector (not served): hands the load errors that it is
// told of to a player's analytics listeners.
package com.google.android.exoplayer2.analytics;

import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArraySet;

public class AnalyticsCollector implements MediaSourceEventListener {
    private final CopyOnWriteArraySet<AnalyticsListener> listeners = new CopyOnWriteArraySet<>();

    public void addListener(AnalyticsListener listener) {
        listeners.add(listener);
    }

    public void removeListener(AnalyticsListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
            MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        AnalyticsListener.EventTime eventTime = new AnalyticsListener.EventTime(SystemClock.elapsedRealtime(), windowIndex);
        for (AnalyticsListener listener : listeners) {
            listener.onLoadError(eventTime, loadEventInfo, mediaLoadData, error, wasCanceled);
        }
    }
}
