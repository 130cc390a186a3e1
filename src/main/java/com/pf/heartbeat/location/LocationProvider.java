/*
 * Obtains one location fix on demand, using its own handler thread. The first requestLocation
 * creates the poll task and posts StartReceivingRunnable, which clears the queue, turns updates on
 * and runs the task on a new thread. onLocation pushes each update into the shared queue that the
 * task polls. When the future completes, a callback on this thread turns updates off and quits the
 * thread. The future field is never reset, so one provider serves one request.
 */
package com.pf.heartbeat.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.HandlerThread;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.pf.common.android.location.GpsUtils;
import com.pf.common.android.location.LocationUpdater;
import com.pf.common.concurrent.HandlerExecutor;
import com.pf.common.guava.DefaultFutureCallback;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.Log;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class LocationProvider extends HandlerThread implements LocationUpdater.LocationCallback {
    /**
     * Evaluates to 5, because converting seconds to seconds leaves the value unchanged.
     */
    static final long POLL_TIMEOUT_SECONDS = TimeUnit.SECONDS.toSeconds(5);
    /**
     * Shared between threads: onLocation writes to it, the poll task reads it, and startReceiving
     * empties it before each session.
     */
    final BlockingQueue<Location> locations = new LinkedBlockingQueue();
    /**
     * Package-private so that StartReceivingRunnable can run it on its own thread; once assigned
     * it is never cleared.
     */
    ListenableFutureTask<Location> future;
    private final Handler handler;
    private final LocationManager locationManager;
    private final LocationUpdater updater;

    public LocationProvider(Context context) {
        super("LocationProvider");
        this.updater = new LocationUpdater(context.getApplicationContext(), this);
        this.locationManager = (LocationManager) context.getApplicationContext().getSystemService("location");
        // The thread must be started before getLooper, because a HandlerThread that has not
        // started has no looper for the handler to bind to.
        start();
        this.handler = new Handler(getLooper());
    }

    public Future<Location> requestLocation() {
        ListenableFuture future;
        // Later calls return the stored task itself, not the callback-wrapped future that the
        // first call returned.
        if (this.future != null) {
            future = this.future;
        } else {
            this.future = ListenableFutureTask.create(LocationPollCallable.create(this));
            // Posting instead of calling directly makes startReceiving, and the launch of the poll
            // thread, run on this provider's thread.
            this.handler.post(StartReceivingRunnable.create(this));
            // HandlerExecutor runs the callback on this thread's looper, so stopReceiving and quit
            // happen there once the task completes.
            future = FutureUtils.addCallbackOn(this.future, new DefaultFutureCallback<Location>() {
                @Override
                public void onComplete() {
                    LocationProvider.this.stopReceiving();
                }
            }, new HandlerExecutor(getLooper()));
        }
        return future;
    }

    // Mixes the raw bits of the value with a fixed constant.
    public static long keyOf(double value) {
        return Double.doubleToRawLongBits(value) ^ 0x2a288a4afd9a0215L;
    }

    @Override
    public void onReceivingChanged(boolean receiving) {
    }

    @Override
    public void onStopped() {
    }

    final void startReceiving() {
        // Discards updates left over from earlier, so the poll sees only fixes that arrive after
        // updates are switched on.
        this.locations.clear();
        this.updater.setReceiving(true);
    }

    private void stopReceiving() {
        this.updater.setReceiving(false);
        // quit ends the looper, and a HandlerThread cannot restart, so later posts to the handler
        // no longer run.
        quit();
    }

    @Override
    public void onLocation(Location location) {
        try {
            // The queue is unbounded, so put does not wait for space; if interrupted, the update
            // is dropped and only logged.
            this.locations.put(location);
        } catch (InterruptedException e) {
            Log.error("LocationProvider", "InterruptedException: ", e);
        }
    }

    final Location getLastKnownLocation() {
        // The GPS result is handed to the network query, so the second call decides between both
        // providers' last known fixes.
        Location bestLastKnownLocation = GpsUtils.getBestLastKnownLocation(this.locationManager, "gps", null);
        return GpsUtils.getBestLastKnownLocation(this.locationManager, "network", bestLastKnownLocation);
    }
}
