package com.pf.common.debug;

import android.os.SystemClock;

import com.pf.common.utility.Log;

/**
 * Times a named piece of work. Each timer started from an enabled profiler logs, when it stops,
 * the name, its time in milliseconds and the average over all its stops so far; a disabled one
 * only measures.
 */
public final class Profiler {
    private static final String TAG = "Profiler";
    private final boolean enabled;
    private final String name;
    private long count;
    private long totalNanos;

    private Profiler(boolean enabled, String name) {
        this.enabled = enabled;
        this.name = name;
    }

    public static Profiler create(boolean enabled, String name) {
        return new Profiler(enabled, name);
    }

    public Timer start() {
        return new Timer();
    }

    public final class Timer {
        private final long startNanos = SystemClock.elapsedRealtimeNanos();
        private boolean stopped;

        /** Only the first stop counts. */
        public void stop() {
            if (stopped) {
                return;
            }
            stopped = true;
            long nanos = SystemClock.elapsedRealtimeNanos() - startNanos;
            synchronized (Profiler.this) {
                count++;
                totalNanos += nanos;
                if (enabled) {
                    Log.debug(TAG, name + ": " + nanos / 1000000f + " ms, average " + totalNanos / count / 1000000f + " ms of " + count);
                }
            }
        }
    }
}
