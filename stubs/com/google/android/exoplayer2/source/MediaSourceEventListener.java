// Stand-in for ExoPlayer 2.8's MediaSourceEventListener (not served): a source's load errors.
package com.google.android.exoplayer2.source;

import android.support.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public interface MediaSourceEventListener {
    void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo,
            MediaLoadData mediaLoadData, IOException error, boolean wasCanceled);

    final class LoadEventInfo {
        /** What was being read. */
        public final DataSpec dataSpec;

        public LoadEventInfo(DataSpec dataSpec) {
            this.dataSpec = dataSpec;
        }
    }

    /** What a load was for; the stand-in's loads say nothing beyond their LoadEventInfo. */
    final class MediaLoadData {
    }
}
