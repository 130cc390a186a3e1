/*
 * Listens to the GPS and network location providers while switched on and keeps the latest usable
 * fix from each. setReceiving turns updates on or off after checking the fine-location permission;
 * startUpdates registers both listeners and stopUpdates removes them. Each listener copies its
 * provider's last fix that is not at (0,0) and reports updates, GPS-fix changes and the stop event
 * to the optional LocationCallback. getLastLocation prefers the GPS fix, then the network one.
 */
package com.pf.common.android.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresPermission;

import com.pf.common.utility.Log;

/**
 * Note: LocationUpdater is not thread safe.
 */
public final class LocationUpdater {
    private static final String TAG = "LocationManager";
    /**
     * Asks for updates about once a second with no minimum distance, so they come however little
     * the device moved.
     */
    private static final long MIN_TIME_MILLS = 1000;
    private static final float MIN_DISTANCE_METER = 0;

    private final Context context;
    /**
     * Order matters: startUpdates addresses GPS as index 0 and network as index 1, and
     * getLastLocation checks them in this order.
     */
    private final ProviderListener[] listeners = {
            new ProviderListener(LocationManager.GPS_PROVIDER),
            new ProviderListener(LocationManager.NETWORK_PROVIDER)
    };
    private final LocationCallback callback;
    private LocationManager locationManager;
    private boolean receiving;

    public LocationUpdater(Context context, LocationCallback callback) {
        // Only the application context is kept, so a passed activity is not held.
        this.context = context.getApplicationContext();
        this.callback = callback;
    }

    public Location getLastLocation() {
        // Returns null whenever updates are off, even if a fix was stored earlier. The returned
        // object is the listener's own Location, which later updates overwrite in place.
        if (receiving) {
            for (ProviderListener listener : listeners) {
                Location location = listener.getFreshLocation();
                if (location != null) {
                    return location;
                }
            }
            Log.info(TAG, "No location received yet.");
        }
        return null;
    }

    public void setReceiving(boolean receiving) {
        // Without the permission on Android M and above the call returns before touching state, so
        // neither turning on nor turning off takes effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.error(TAG, "Missing permission ACCESS_FINE_LOCATION.");
            return;
        }

        // Repeated calls with the current value do nothing, so updates are not requested twice.
        if (this.receiving != receiving) {
            this.receiving = receiving;
            if (receiving) {
                startUpdates();
            } else {
                stopUpdates();
            }
        }
    }

    @RequiresPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
    private void startUpdates() {
        if (locationManager == null) {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        }
        if (locationManager != null) {
            // Each provider is requested in its own try block, so a missing network provider or a
            // security failure does not stop the GPS request.
            try {
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, MIN_TIME_MILLS, MIN_DISTANCE_METER, listeners[1]);
            } catch (SecurityException e) {
                Log.warn(TAG, "fail to request location update, ignore", e);
            } catch (IllegalArgumentException e) {
                Log.info(TAG, "provider does not exist", e);
            } catch (Throwable e) {
                Log.error(TAG, "unknown", e);
            }
            try {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME_MILLS, MIN_DISTANCE_METER, listeners[0]);
                if (callback != null) {
                    // Reported only after the GPS request succeeded, telling the callback there is
                    // no GPS fix yet.
                    callback.onReceivingChanged(false);
                }
            } catch (SecurityException e) {
                Log.warn(TAG, "fail to request location update, ignore", e);
            } catch (IllegalArgumentException e) {
                Log.info(TAG, "provider does not exist", e);
            } catch (Throwable e) {
                Log.error(TAG, "unknown", e);
            }
            Log.info(TAG, "startReceivingLocationUpdates");
        }
    }

    @RequiresPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
    private void stopUpdates() {
        if (locationManager != null) {
            for (ProviderListener listener : listeners) {
                try {
                    locationManager.removeUpdates(listener);
                } catch (Exception e) {
                    Log.warn(TAG, "fail to remove location listeners, ignore", e);
                }
            }
            Log.info(TAG, "stopReceivingLocationUpdates");
        }
        // onStopped is reported even when no location manager was ever obtained.
        if (callback != null) {
            callback.onStopped();
        }
    }

    public interface LocationCallback {
        void onStopped();

        void onLocation(Location location);

        void onReceivingChanged(boolean gpsFix);
    }

    private class ProviderListener implements LocationListener {
        /**
         * Not cleared on stop, so after a restart the previous fix counts as fresh until the
         * provider is disabled or loses service.
         */
        boolean hasFix;
        String provider;
        Location lastLocation;

        ProviderListener(String provider) {
            this.provider = provider;
            // Preallocated so each update copies into the same object with set.
            lastLocation = new Location(this.provider);
        }

        @Override
        public void onLocationChanged(Location location) {
            // Ignore (0, 0) coordinates
            if ((location != null) && ((location.getLatitude() != 0.0) || (location.getLongitude() != 0.0))) {
                if (!hasFix) {
                    Log.info(TAG, "Got first location.");
                }
                lastLocation.set(location);
                hasFix = true;

                if (callback != null) {
                    callback.onLocation(location);
                    if (receiving) {
                        if ("gps".equals(provider)) {
                            callback.onReceivingChanged(true);
                        }
                    }
                }
            }
        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {
            // Clears the fix without telling the callback, unlike the status change below.
            hasFix = false;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Only the two unavailable states clear the fix; AVAILABLE and any other status is
            // ignored, and a GPS fix is reported again with the next location update.
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    hasFix = false;
                    if (callback != null) {
                        if (receiving) {
                            if ("gps".equals(provider)) {
                                callback.onReceivingChanged(false);
                            }
                        }
                    }
                    break;
            }
        }

        /**
         * Returns location when {@code hasFix == true}, null otherwise.
         */
        public Location getFreshLocation() {
            return hasFix ? lastLocation : null;
        }
    }
}
