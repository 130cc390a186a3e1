// Stand-in for ExoPlayer 2.8's DefaultLoadControl (not served): keeps media loaded up to its
// maximum buffer ahead of the position (30 s unless its Builder sets another). The other durations
// are for when loading takes time, which it doesn't in the stand-in.
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
    private final long maxBufferMs;

    public DefaultLoadControl() {
        this(30000);
    }

    private DefaultLoadControl(long maxBufferMs) {
        this.maxBufferMs = maxBufferMs;
    }

    @Override
    public long getMaxBufferMs() {
        return maxBufferMs;
    }

    public static final class Builder {
        private int maxBufferMs = 30000;

        public Builder setBufferDurationsMs(int minBufferMs, int maxBufferMs, int bufferForPlaybackMs,
                int bufferForPlaybackAfterRebufferMs) {
            this.maxBufferMs = maxBufferMs;
            return this;
        }

        public DefaultLoadControl createDefaultLoadControl() {
            return new DefaultLoadControl(maxBufferMs);
        }
    }
}
