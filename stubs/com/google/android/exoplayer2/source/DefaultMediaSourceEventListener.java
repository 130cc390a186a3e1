// Stand-in for ExoPlayer 2.8's DefaultMediaSourceEventListener (not served).
package com.google.android.exoplayer2.source;

import android.support.annotation.Nullable;

import java.io.IOException;

public abstract class DefaultMediaSourceEventListener implements MediaSourceEventListener {
    @Override
    public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
            MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
    }
}
