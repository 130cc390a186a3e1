// Stand-in for ExoPlayer 2.8's BaseRenderer (not served): a renderer of one track type that
// decodes and draws nothing.
package com.google.android.exoplayer2;

public abstract class BaseRenderer implements Renderer {
    private final int trackType;

    public BaseRenderer(int trackType) {
        this.trackType = trackType;
    }

    @Override
    public final int getTrackType() {
        return trackType;
    }
}
