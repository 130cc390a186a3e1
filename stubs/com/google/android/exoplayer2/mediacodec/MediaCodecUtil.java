// Stand-in for ExoPlayer 2.8's MediaCodecUtil (not served): only the error of a failed query of the
// device's decoders, which the stand-in never makes.
package com.google.android.exoplayer2.mediacodec;

public final class MediaCodecUtil {
    private MediaCodecUtil() {
    }

    public static class DecoderQueryException extends Exception {
    }
}
