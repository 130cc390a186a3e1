package com.pf.common.utility;

import android.content.ComponentCallbacks;
import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.pf.common.AppContext;

import java.lang.ref.WeakReference;

/**
 *  When created, it registers a {@link ComponentCallbacks} monitoring if the system is low on memory.
 *  Then, let the registered callback {@link TrimMemoryCallback#onTrim(int)} is called.
 *
 *  If more than ICS is available, then the {@link TrimMemoryCallback#onTrim(int)} will be called as many levels
 *  specified in {@link android.content.ComponentCallbacks2}. Otherwise, the
 *  {@link TrimMemoryCallback#onTrim(int)} is called whenever system is confirmed to be low on memory with
 *  arbitrary level {@link ComponentCallbacks2#TRIM_MEMORY_COMPLETE}.
 *
 *  Do not forget to call unregister() when caller is no longer been used.
 *
 */
public final class LowMemoryMonitor {
    private final ComponentCallbacksListener callbacks = new ComponentCallbacksListener();
    /**
     * Held weakly so the monitor does not keep the callback alive. The registration on the
     * application context would otherwise pin it for the life of the process.
     */
    private final WeakReference<TrimMemoryCallback> callback;

    /**
     * A callback that can release memory
     */
    public static interface TrimMemoryCallback {

        /**
         * Called when system is trimming memory.
         *
         * @param level          the level, that is
         *                       {@link ComponentCallbacks2#TRIM_MEMORY_COMPLETE}
         *                       or any otehr levels in the {@link ComponentCallbacks2}.
         *                       The level is different per API version.
         */
        void onTrim(int level);
    }

    /**
     * A memory trimmer that is asked to release memory when the system is low on memory
     */
    public static interface LowMemoryCallback extends TrimMemoryCallback {

        /**
         * Called by the framework to ask this application to release memory
         */
        void releaseMemory();
    }

    public LowMemoryMonitor(TrimMemoryCallback callback) {
        this.callback = new WeakReference<TrimMemoryCallback>(callback);
        Context ctx = AppContext.getContext();
        ctx.registerComponentCallbacks(callbacks);
    }

    /**
     * Unregisters the low memory callback that is registered
     */
    public void unregister() {
        Context ctx = AppContext.getContext();
        ctx.unregisterComponentCallbacks(callbacks);
    }

    /**
     * Once the callback is collected, the next system event unregisters the listener and yields
     * null.
     */
    private TrimMemoryCallback getCallback() {
        TrimMemoryCallback c =  callback.get();
        if (c == null) {
            unregister();
        }
        return c;
    }

    private class ComponentCallbacksListener implements ComponentCallbacks2  {

        @Override
        public void onConfigurationChanged(Configuration newConfig) {
            // Unregisters once the callback has been garbage collected
            getCallback();
        }

        @Override
        public void onLowMemory() {
            TrimMemoryCallback c = getCallback();
            if (c == null) {
                return;
            }

            // A LowMemoryCallback always gets releaseMemory here. From ICS on, the system also
            // calls onTrimMemory with its own levels, so a plain TrimMemoryCallback gets the
            // COMPLETE level here only on older versions.
            if (c instanceof LowMemoryCallback) {
                ((LowMemoryCallback)c).releaseMemory();
            } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                c.onTrim(ComponentCallbacks2.TRIM_MEMORY_COMPLETE);
            }
        }

        @Override
        public void onTrimMemory(int level) {
            TrimMemoryCallback c = getCallback();
            if (c == null) {
                return;
            }
            c.onTrim(level);
        }
    }

    /**
     * Maps a trim level to a target size. COMPLETE or above gives -1, BACKGROUND and above a
     * quarter, UI_HIDDEN and above a half, and lower levels three quarters. With maxLength 100
     * these are -1, 25, 50 and 75.
     */
    public static int trimTarget(int maxLength, int trimLevel) {
        if (trimLevel >= ComponentCallbacks2.TRIM_MEMORY_COMPLETE) {
            return -1;
        }

        if (trimLevel >= ComponentCallbacks2.TRIM_MEMORY_BACKGROUND) {
            return maxLength/4;
        }

        if (trimLevel >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN) {
            return maxLength/2;
        }

        // The product is formed before the division, so maxLength must stay at or below
        // Integer.MAX_VALUE / 3.
        return maxLength * 3/4;
    }
}
