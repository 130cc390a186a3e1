// Stand-in for ExoPlayer 2.8's LoadControl (not served). The stand-in's media counts as loaded as
// soon as it is wanted, so all that the player asks is how far ahead of the position to keep it.
package com.google.android.exoplayer2;

public interface LoadControl {
    long getMaxBufferMs();
}
