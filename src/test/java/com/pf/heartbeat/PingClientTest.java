package com.pf.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Location;
import android.location.LocationManager;

import com.pf.heartbeat.location.LocationProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InterruptedIOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import replacement.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class PingClientTest {
    @Rule
    public ServerRule server = new ServerRule();

    private static Map<String, String> params() {
        return new HashMap<>(Collections.singletonMap("type", "CN_NOTIFICATION"));
    }

    @Test
    public void fetchInitWaitsLongerOnEachOfItsThreeTries() {
        // The server answers after 4 s: the first try gives up at 3 s, the second waits 6 s.
        server.server.heartbeatDelayMs = 4000;
        long start = System.currentTimeMillis();
        assertEquals("success", PingClient.fetchInit(params()).blockingFirst().body());
        long took = System.currentTimeMillis() - start;
        assertTrue("took " + took, took >= 7000 && took < 9000);
        assertEquals(2, server.server.pings.size());
        assertEquals("CN_NOTIFICATION", server.server.pings.get(1).get("type"));
    }

    @Test
    public void fetchInitTakesSuccessInAnyCaseAndFailsAfterThreeTries() {
        server.server.heartbeatStatus = "SUCCESS";
        assertEquals("SUCCESS", PingClient.fetchInit(params()).blockingFirst().body());

        server.server.heartbeatStatus = "down for maintenance!";
        try {
            PingClient.fetchInit(params()).blockingFirst();
            throw new AssertionError("no error");
        } catch (PfWorkManager.BadResponseTextException e) {
            assertEquals("down for maintenance...", e.getShortText());
        }
        assertEquals(4, server.server.pings.size());

        server.server.stop();
        try {
            PingClient.fetchInit(params()).blockingFirst();
            throw new AssertionError("no error");
        } catch (RuntimeException e) {
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof java.io.IOException);
        }
    }

    @Test
    public void locationProviderGivesAFreshFixOrTheLastKnownOne() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService("location");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        assertEquals(null, new LocationProvider(RuntimeEnvironment.getApplication()).requestLocation().get());

        Location known = new Location(LocationManager.NETWORK_PROVIDER);
        known.setLatitude(24.0);
        shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, known);
        LocationProvider provider = new LocationProvider(RuntimeEnvironment.getApplication());
        java.util.concurrent.Future<Location> request = provider.requestLocation();
        Location fresh = new Location(LocationManager.GPS_PROVIDER);
        fresh.setLatitude(25.0);
        fresh.setTime(System.currentTimeMillis());
        fresh.setAccuracy(5);
        ServerRule.waitFor(() -> !shadowOf(lm).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
        shadowOf(lm).simulateLocation(fresh);
        long start = System.currentTimeMillis();
        assertEquals(25.0, request.get().getLatitude(), 0);
        assertTrue(System.currentTimeMillis() - start < 4000);
        ServerRule.waitFor(() -> !provider.isAlive());
    }
}
