/*
 * Binds to Chrome's Custom Tabs service and hands out the client as a future, sharing one binding
 * among callers. Static state holds the application context from init, the pending or completed
 * client future (null while unbound), and the time of the last bind timeout. bindClient binds when
 * needed and waits up to 3 seconds for the connection callback to complete the future; a timeout
 * unbinds and makes calls during the next 15 minutes fail immediately. A service disconnect
 * unbinds and notifies every registered TabCallback.
 */
package com.pf.common.customtabs;

import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.customtabs.CustomTabsCallback;
import android.support.customtabs.CustomTabsClient;
import android.support.customtabs.CustomTabsServiceConnection;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.concurrent.HandlerExecutor;
import com.pf.common.debug.NotAnError;
import com.pf.common.guava.DefaultFutureCallback;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.Log;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Binds to Chrome's Custom Tabs service and tracks callbacks to notify on disconnection.
 */
public final class ChromeTabs
{
    private static Context appContext;

    /**
     * Only ever assigned a SettableFuture or null, which is what makes the cast in the connection
     * callback hold.
     */
    private static ListenableFuture<CustomTabsClient> clientFuture;

    private static final String PACKAGE = "com.android.chrome";

    private static final CustomTabsServiceConnection connection = new CustomTabsServiceConnection() {
        @Override
        public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient client) {

            // The connection can arrive after a timeout has already unbound and cleared the
            // future; in that case the client is dropped.
            if(clientFuture != null) {
                ((SettableFuture<CustomTabsClient>) clientFuture).set(client);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

            unbind();
            TabCallback.notifyServiceDisconnected();
        }
    };

    /**
     * MIN_VALUE makes System.nanoTime() - lastFailureNanos wrap around: for nanoTime 1e12 the
     * difference becomes negative, so elapsedMinutes is below 0 and no backoff applies before any
     * real failure.
     */
    private static long lastFailureNanos = Long.MIN_VALUE;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private static Context requireContext() {
        if(appContext == null) {
            throw new IllegalStateException("PfChromeTabs.init() must be called first.");
        }

        return appContext;
    }

    private static void unbind() {
        if(clientFuture == null) {
            // A second unbind still calls unbindService; the warning only records that the future
            // was already cleared and on which thread.
            Log.warn(
                "PfChromeTabs",
                "unbind twice? isMainThread=" + (Thread.currentThread() ==
                                                 Looper.getMainLooper().getThread()),
                new NotAnError()
            );
        }
        else {
            logIfOffMainThread("unbind");
        }

        requireContext().unbindService(connection);

        clientFuture = null;
    }

    private static void logIfOffMainThread(String message) {

        Thread thisThread = Thread.currentThread();

        // Logs thread name and identity hash in hex so different threads with the same name can be
        // told apart.
        if(thisThread != Looper.getMainLooper().getThread()) {
            Log.warn(
                "PfChromeTabs",
                message + " thread=" + thisThread.getName() + "@" +
                Integer.toHexString(System.identityHashCode(thisThread)),
                new NotAnError()
            );
        }
    }

    @MainThread
    public static ListenableFuture<CustomTabsClient> bindClient()
    {
        ListenableFuture<CustomTabsClient> result;

        long elapsedMinutes = TimeUnit.NANOSECONDS.toMinutes(System.nanoTime() - lastFailureNanos);

        // After a bind timeout, fail fast for the next 15 minutes.
        if(elapsedMinutes >= 0 && elapsedMinutes < 15) {
            result = Futures.immediateFailedFuture(new TimeoutException(
                "Previous binding timeout within 15 minutes. Assume Chrome is never used."
            ));
        }
        else {

            // Reusing an existing future lets repeated callers share one pending bind instead of
            // binding again.
            if(clientFuture == null) {

                if(!CustomTabsClient.bindCustomTabsService(requireContext(), PACKAGE, connection)) {
                    // A refused bind leaves clientFuture null and sets no failure time, so the
                    // next call tries again without backoff.
                    result = Futures.immediateFailedFuture(new RuntimeException("CustomTabsClient.bindCustomTabsService() failed."));
                    return result;
                }

                clientFuture = SettableFuture.create();
            }

            // Each caller gets its own 3-second wait; on timeout Guava cancels the shared future
            // and fails this one with TimeoutException.
            result = Futures.withTimeout(
                clientFuture,
                3,
                TimeUnit.SECONDS,
                HandlerExecutor.getMain()
            );

            result = FutureUtils.addCallback(result, new DefaultFutureCallback<CustomTabsClient>() {
                @Override
                public void onFailure(Throwable t) {
                    // Rethrowing the failure lets the catch clauses pick by type: only a
                    // TimeoutException unbinds and starts the 15-minute backoff, and other
                    // failures such as cancellation are ignored.
                    try {
                        throw t;
                    }
                    catch (TimeoutException ignored) {
                        unbind();
                        lastFailureNanos = System.nanoTime();
                    }
                    catch (Throwable ignored) {
                    }
                }
            });
        }

        return result;
    }

    public static class TabCallback extends CustomTabsCallback
    {
        /**
         * Copy-on-write iteration lets disconnectAll walk the set while callbacks are added or
         * removed, and adding a callback that is already present has no effect.
         */
        private static final Collection<TabCallback> callbacks =
                new CopyOnWriteArraySet<TabCallback>();

        protected void onDisconnected() {
        }

        static void notifyServiceDisconnected() {
            disconnectAll();
        }

        private static void disconnectAll() {

            logIfOffMainThread("onServiceDisconnected");

            for(TabCallback callback : callbacks) {
                callback.onDisconnected();
            }

            // Clearing after notification means each registration receives at most one
            // onDisconnected; callbacks must register again after a new bind.
            callbacks.clear();
        }

        protected static void addCallback(TabCallback callback) {

            logIfOffMainThread("addToShowList");
            callbacks.add(callback);
        }

        protected static void removeCallback(TabCallback callback) {

            logIfOffMainThread("removeFromShowList");
            callbacks.remove(callback);
        }
    }
}
