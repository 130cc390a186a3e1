// Stand-in for ExoPlayer 2.8's Renderer (not served). A renderer is not rebuilt: the stand-in's
// decode and draw nothing, and each only tells the player which type of track it takes.
package com.google.android.exoplayer2;

public interface Renderer {
    int getTrackType();
}
