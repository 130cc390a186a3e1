// Stand-in for ExoPlayer 2.8's MediaCodecVideoRenderer (not served): the video renderer. It decodes
// and draws nothing; the player reports the video size and first frame (see SimpleExoPlayer).
package com.google.android.exoplayer2.video;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.drm.DrmSessionManager;
import com.google.android.exoplayer2.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;

public class MediaCodecVideoRenderer extends MediaCodecRenderer {
    public MediaCodecVideoRenderer(Context context, MediaCodecSelector mediaCodecSelector, long allowedJoiningTimeMs,
            @Nullable DrmSessionManager<FrameworkMediaCrypto> drmSessionManager, boolean playClearSamplesWithoutKeys,
            @Nullable Handler eventHandler, @Nullable VideoRendererEventListener eventListener,
            int maxDroppedFramesToNotify) {
        super(C.TRACK_TYPE_VIDEO);
    }
}
