// Stand-in for ExoPlayer 2.8's ExoPlayer (not served): a Player that plays a MediaSource.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

public interface ExoPlayer extends Player {
    void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState);
}
