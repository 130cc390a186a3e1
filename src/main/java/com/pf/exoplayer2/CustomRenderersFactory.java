/*
 * Extends ExoPlayer's default renderer factory so that video is played by CustomVideoRenderer. The
 * default video renderers are built as usual, then the first MediaCodecVideoRenderer in the list
 * is swapped for the custom one, and any other video renderers stay where they are.
 */
package com.pf.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.pf.exoplayer2.video.CustomVideoRenderer;

import java.util.ArrayList;

public class CustomRenderersFactory extends DefaultRenderersFactory {

    public CustomRenderersFactory(Context context) {
        super(context);
    }

    @Override
    protected void buildVideoRenderers(Context context, @Nullable DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, long allowedVideoJoiningTimeMs, Handler eventHandler, VideoRendererEventListener eventListener, int extensionRendererMode, ArrayList<Renderer> out) {
        // Built before the defaults so it can take the place of the first default renderer of type
        // MediaCodecVideoRenderer. If none is present, out is left unchanged and
        // this renderer goes unused.
        CustomVideoRenderer renderer = new CustomVideoRenderer(context,
                MediaCodecSelector.DEFAULT, allowedVideoJoiningTimeMs, drmSessionManager, false, eventHandler, eventListener, 50);
        // The superclass appends its renderers to out, including any extension renderers allowed
        // by extensionRendererMode.
        super.buildVideoRenderers (context, drmSessionManager, allowedVideoJoiningTimeMs,  eventHandler,
         eventListener, extensionRendererMode, out);

        for (int i = 0;  i < out.size(); i++) {
            if (out.get(i) instanceof MediaCodecVideoRenderer) {
                // set replaces in place, so the list size and the order of renderers do not
                // change. instanceof also matches subclasses of MediaCodecVideoRenderer, and break
                // leaves any later match as it is.
                out.set(i, renderer);
                break;
            }
        }
    }
}
