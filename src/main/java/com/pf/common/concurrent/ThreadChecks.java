package com.pf.common.concurrent;

import com.pf.common.AppContext;
import com.pf.common.utility.Log;

public final class ThreadChecks
{
    /**
     * @return A boolean value whether the current thread is the application's main thread.
     */
    public static boolean isMainThread() {
        return AppContext.isMainThread();
    }

    /**
     * Only logs an AssertionError through Log.g and does not throw itself, so the caller keeps
     * running on the main thread.
     */
    public static void assertWorkerThread() {

        if(isMainThread()) {
            Log.warn(
                "Threads",
                "",
                new AssertionError("You must call this method on a worker thread.")
            );
        }
    }
}
