// Stand-in for ExoPlayer 2.8's DefaultRenderersFactory (not served): one renderer per track type,
// in ExoPlayer's order (video, audio, text, metadata), so renderer 0 is video and 1 audio. The
// renderers are stand-ins that decode nothing.
package com.google.android.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;

import java.util.ArrayList;

public class DefaultRenderersFactory implements RenderersFactory {
    private final Context context;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }

    @Override
    public Renderer[] createRenderers(Handler eventHandler, VideoRendererEventListener videoRendererEventListener) {
        ArrayList<Renderer> renderers = new ArrayList<>();
        buildVideoRenderers(context, null, 5000, eventHandler, videoRendererEventListener, 0, renderers);
        renderers.add(new BaseRenderer(C.TRACK_TYPE_AUDIO) {});
        renderers.add(new BaseRenderer(C.TRACK_TYPE_TEXT) {});
        renderers.add(new BaseRenderer(C.TRACK_TYPE_METADATA) {});
        return renderers.toArray(new Renderer[0]);
    }

    protected void buildVideoRenderers(Context context, @Nullable DrmSessionManager<FrameworkMediaCrypto> drmSessionManager,
            long allowedVideoJoiningTimeMs, Handler eventHandler, VideoRendererEventListener eventListener,
            int extensionRendererMode, ArrayList<Renderer> out) {
        out.add(new MediaCodecVideoRenderer(context, MediaCodecSelector.DEFAULT, allowedVideoJoiningTimeMs,
                drmSessionManager, false, eventHandler, eventListener, 50));
    }
}
