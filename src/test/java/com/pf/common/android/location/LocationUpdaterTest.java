package com.pf.common.android.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationUpdaterTest {
    private final List<String> events = new ArrayList<>();
    private final LocationUpdater.LocationCallback callback = new LocationUpdater.LocationCallback() {
        @Override
        public void onStopped() {
            events.add("stopped");
        }

        @Override
        public void onLocation(Location location) {
            events.add(location.getProvider() + " " + location.getLatitude());
        }

        @Override
        public void onReceivingChanged(boolean gpsFix) {
            events.add("gpsFix " + gpsFix);
        }
    };

    private static Location at(String provider, double latitude, long time, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setLongitude(121.5);
        location.setTime(time);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void receivesFixesFromTheLocationManager() {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ShadowLocationManager shadowManager = shadowOf(manager);
        LocationUpdater updater = new LocationUpdater(app, callback);

        updater.setReceiving(true); // no permission yet: nothing starts
        assertEquals(0, events.size());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        updater.setReceiving(true);
        shadowManager.simulateLocation(at(LocationManager.NETWORK_PROVIDER, 25.0, 1000, 50));
        shadowManager.simulateLocation(at(LocationManager.GPS_PROVIDER, 25.1, 2000, 10));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(25.1, updater.getLastLocation().getLatitude(), 0);

        updater.setReceiving(false);
        assertNull(updater.getLastLocation());
        assertEquals("[gpsFix false, network 25.0, gps 25.1, gpsFix true, stopped]", events.toString());

        // The last known fix replaces a current best that is over two minutes older.
        Location old = at(LocationManager.NETWORK_PROVIDER, 24.0, 5000, 5);
        shadowManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, at(LocationManager.GPS_PROVIDER, 25.2, 200000, 500));
        assertEquals(25.2, GpsUtils.getBestLastKnownLocation(manager, LocationManager.GPS_PROVIDER, old).getLatitude(), 0);
        assertSame(old, GpsUtils.getBestLastKnownLocation(manager, LocationManager.NETWORK_PROVIDER, old));
    }

    @Test
    public void chooseBetterLocationWeighsAgeAccuracyAndProvider() {
        Location best = at("gps", 1, 100000, 20);
        assertSame(best, GpsUtils.chooseBetterLocation(at("gps", 2, 100000 - 130000, 1), best)); // much older
        Location moreAccurate = at("network", 2, 90000, 10);
        assertSame(moreAccurate, GpsUtils.chooseBetterLocation(moreAccurate, best));
        Location newerSameProvider = at("gps", 2, 110000, 150);
        assertSame(newerSameProvider, GpsUtils.chooseBetterLocation(newerSameProvider, best));
        assertSame(best, GpsUtils.chooseBetterLocation(at("network", 2, 110000, 150), best));
        assertSame(best, GpsUtils.chooseBetterLocation(at("gps", 2, 110000, 300), best)); // 280 m worse
    }
}
