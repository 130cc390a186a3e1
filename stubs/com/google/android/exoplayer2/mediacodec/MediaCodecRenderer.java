// Stand-in for ExoPlayer 2.8's MediaCodecRenderer (not served): a renderer that would decode with
// the device's codecs; the stand-in decodes nothing, so its decoder errors never happen here.
package com.google.android.exoplayer2.mediacodec;

import com.google.android.exoplayer2.BaseRenderer;

public abstract class MediaCodecRenderer extends BaseRenderer {
    public MediaCodecRenderer(int trackType) {
        super(trackType);
    }

    public static class DecoderInitializationException extends Exception {
        public final String mimeType;
        public final boolean secureDecoderRequired;
        public final String decoderName;

        public DecoderInitializationException(String mimeType, Throwable cause, boolean secureDecoderRequired,
                String decoderName) {
            super(cause);
            this.mimeType = mimeType;
            this.secureDecoderRequired = secureDecoderRequired;
            this.decoderName = decoderName;
        }
    }
}
