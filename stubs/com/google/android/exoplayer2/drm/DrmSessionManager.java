// Stand-in for ExoPlayer 2.8's DrmSessionManager (not served): the stand-in plays no protected
// content, so it is only a type.
package com.google.android.exoplayer2.drm;

public interface DrmSessionManager<T> {
}
