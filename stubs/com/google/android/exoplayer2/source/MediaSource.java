// Stand-in for ExoPlayer 2.8's MediaSource (not served): what a player plays. BaseMediaSource says
// how the stand-in's sources load.
package com.google.android.exoplayer2.source;

import android.os.Handler;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Timeline;

import java.io.IOException;
import java.util.List;

public interface MediaSource {
    /** How a source hands the player what it found (or its error), on the player's thread. */
    interface SourceInfoRefreshListener {
        void onSourceInfoRefreshed(MediaSource source, Timeline timeline, List<Format> formats);

        void onSourceInfoRefreshError(MediaSource source, IOException error);
    }

    /** A period of a window. The stand-in's loads read manifests, which belong to none. */
    final class MediaPeriodId {
        private MediaPeriodId() {
        }
    }

    void addEventListener(Handler handler, MediaSourceEventListener eventListener);

    void prepareSource(ExoPlayer player, boolean isTopLevelSource, SourceInfoRefreshListener listener);

    void releaseSource(SourceInfoRefreshListener listener);
}
