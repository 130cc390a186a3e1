// Stand-in for ExoPlayer 2.8's Timeline (not served): the windows of what a player plays.
package com.google.android.exoplayer2;

public abstract class Timeline {
    public static final Timeline EMPTY = new Timeline() {
        @Override
        public int getWindowCount() {
            return 0;
        }

        @Override
        public Window getWindow(int windowIndex, Window window) {
            throw new IndexOutOfBoundsException();
        }
    };

    public static final class Window {
        public boolean isSeekable;
        /** A live window: it grows while it plays. */
        public boolean isDynamic;
        public long defaultPositionUs;
        /** C.TIME_UNSET when not known. */
        public long durationUs;

        public long getDefaultPositionMs() {
            return defaultPositionUs / 1000;
        }

        public long getDurationMs() {
            return durationUs == C.TIME_UNSET ? C.TIME_UNSET : durationUs / 1000;
        }
    }

    public abstract int getWindowCount();

    public abstract Window getWindow(int windowIndex, Window window);
}
