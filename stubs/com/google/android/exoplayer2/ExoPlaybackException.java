// Stand-in for ExoPlayer 2.8's ExoPlaybackException (not served): a playback error, from the source
// (a load that failed) or from a renderer.
package com.google.android.exoplayer2;

import java.io.IOException;

public final class ExoPlaybackException extends Exception {
    public static final int TYPE_SOURCE = 0;

    public final int type;

    private ExoPlaybackException(int type, Throwable cause) {
        super(cause);
        this.type = type;
    }

    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(TYPE_SOURCE, cause);
    }

    public Exception getRendererException() {
        return (Exception) getCause();
    }
}
