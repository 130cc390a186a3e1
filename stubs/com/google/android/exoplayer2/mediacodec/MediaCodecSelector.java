// Stand-in for ExoPlayer 2.8's MediaCodecSelector (not served): the stand-in's renderers decode
// nothing, so no codec is ever chosen.
package com.google.android.exoplayer2.mediacodec;

public interface MediaCodecSelector {
    MediaCodecSelector DEFAULT = new MediaCodecSelector() {
    };
}
