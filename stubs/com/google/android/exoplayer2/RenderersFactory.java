// Stand-in for ExoPlayer 2.8's RenderersFactory (not served).
package com.google.android.exoplayer2;

import android.os.Handler;

import com.google.android.exoplayer2.video.VideoRendererEventListener;

public interface RenderersFactory {
    Renderer[] createRenderers(Handler eventHandler, VideoRendererEventListener videoRendererEventListener);
}
