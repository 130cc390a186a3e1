// Stand-in for ExoPlayer 2.8's VideoRendererEventListener (not served): the stand-in's renderers
// report nothing, so it is only a type.
package com.google.android.exoplayer2.video;

public interface VideoRendererEventListener {
}
