package com.pf.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * The application's context, which the Application sets once at start, and the main thread on
 * which every area posts its UI work.
 */
public final class AppContext {
    private static volatile Context context;
    private static volatile long launchTime;
    private static Handler mainHandler;

    private AppContext() {
    }

    public static void init(Context appContext) {
        context = appContext.getApplicationContext() != null ? appContext.getApplicationContext() : appContext;
        launchTime = System.currentTimeMillis();
    }

    public static Context getContext() {
        return context;
    }

    /** The wall-clock time, in epoch milliseconds, at which {@link #init} ran. */
    public static long getLaunchTime() {
        return launchTime;
    }

    public static boolean isDebugBuild() {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void post(Runnable runnable) {
        mainHandler().post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        mainHandler().postDelayed(runnable, delayMillis);
    }

    public static void removeCallbacks(Runnable runnable) {
        mainHandler().removeCallbacks(runnable);
    }

    /** Runs at once when called on the main thread, else posts to it. */
    public static void runOnUiThread(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }

    /** One handler, so that removeCallbacks finds what post and postDelayed queued. */
    private static synchronized Handler mainHandler() {
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }
}
