// Stand-in for ExoPlayer 2.8's TrackSelector (not served): chooses, for each of a player's
// renderers, the tracks that it plays, and tells the player when its choice changes.
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;

import java.util.List;

public abstract class TrackSelector {
    public interface InvalidationListener {
        void onTrackSelectionsInvalidated();
    }

    private InvalidationListener listener;

    public final void init(InvalidationListener listener) {
        this.listener = listener;
    }

    protected final void invalidate() {
        if (listener != null) {
            listener.onTrackSelectionsInvalidated();
        }
    }

    /** One selection per renderer (by its track type) among the source's tracks. */
    public abstract TrackSelectionArray selectTracks(int[] rendererTrackTypes, List<Format> formats);
}
