package com.pf.exoplayer2;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.drm.c;
import com.google.android.exoplayer2.g;
import com.google.android.exoplayer2.video.f;
import com.google.android.exoplayer2.w_2;
import com.pf.exoplayer2.video.CustomVideoRenderer;

import java.util.ArrayList;

public class CustomRenderersFactory extends g {

    public CustomRenderersFactory(Context context) {
        super(context);
    }

    @Override
    protected void a(Context context, @Nullable c<com.google.android.exoplayer2.drm.g> drmSessionManager, long allowedVideoJoiningTimeMs, Handler eventHandler, f eventListener, int extensionRendererMode, ArrayList<w_2> out) {
        // Built before the defaults so it can take the place of the first default renderer of type
        // com.google.android.exoplayer2.video.c. If none is present, out is left unchanged and
        // this renderer goes unused.
        CustomVideoRenderer renderer = new CustomVideoRenderer(context,
                com.google.android.exoplayer2.mediacodec.b_2.a, allowedVideoJoiningTimeMs, drmSessionManager, false, eventHandler, eventListener, 50);
        super.a (context, drmSessionManager, allowedVideoJoiningTimeMs,  eventHandler,
         eventListener, extensionRendererMode, out);

        // Only the first match is replaced; the other renderers keep their order.
        for (int i = 0;  i < out.size(); i++) {
            if (out.get(i) instanceof com.google.android.exoplayer2.video.c) {
                out.set(i, renderer);
                break;
            }
        }
    }
}
