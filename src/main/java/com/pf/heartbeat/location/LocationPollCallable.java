/*
 * Produces the single location that the provider's future yields: it blocks on the provider's
 * shared queue for a fresh update, then weighs it against the device's last known fix.
 */
package com.pf.heartbeat.location;

import android.location.Location;

import com.pf.common.android.location.GpsUtils;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

final class LocationPollCallable implements Callable {
    private final LocationProvider provider;

    private LocationPollCallable(LocationProvider inProvider) {
        this.provider = inProvider;
    }

    public static Callable create(LocationProvider inProvider) {
        return new LocationPollCallable(inProvider);
    }

    @Override
    public Object call() throws Exception {
        // Waits at most POLL_TIMEOUT_SECONDS, 5 s; poll returns null if nothing arrived, and an
        // interrupt during the wait escapes call() as InterruptedException.
        Location poll = this.provider.locations.poll(LocationProvider.POLL_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        Location lastKnownLocation = this.provider.getLastKnownLocation();
        // With a fresh update, GpsUtils.chooseBetterLocation picks between it and the last known
        // fix; after a timeout the last known fix is returned unchanged.
        return poll != null ? GpsUtils.chooseBetterLocation(poll, lastKnownLocation) : lastKnownLocation;
    }
}
