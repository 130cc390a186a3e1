package com.pf.common.android.location;

import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pf.common.utility.Log;

import java.util.concurrent.TimeUnit;

/**
 * Enum with no constants: a static-only holder that cannot be instantiated.
 */
public enum GpsUtils {
    ;

    private static final String TAG = "GpsUtils";

    private static final long TWO_MINUTES_MS = TimeUnit.MINUTES.toMillis(2);

    @Nullable
    public static Location getBestLastKnownLocation(LocationManager locationManager, String provider, Location currentBest) {
        Location lastLocation = null;
        // Any provider failure, such as a missing permission or an unknown provider, is logged and
        // treated as no reading.
        try {
            lastLocation = locationManager.getLastKnownLocation(provider);
        } catch (Exception e) {
            // Log and fall back to the current best location
            Log.debug(TAG, provider, e);
        }
        // A missing reading keeps currentBest, which may itself be null.
        if (lastLocation != null && isBetterLocation(lastLocation, currentBest)) {
            return lastLocation;
        }
        return currentBest;
    }

    /**
     * Ties and worse readings keep currentBest, which may be null.
     */
    public static Location chooseBetterLocation(@NonNull Location newLocation, @Nullable Location currentBest) {
        return isBetterLocation(newLocation, currentBest) ? newLocation : currentBest;
    }

    /**
     * Determines whether one Location reading is better than the current
     * Location fix
     *
     * @param location            The new Location that you want to evaluate
     * @param currentBestLocation The current Location fix, to which you want to compare the new
     *                            one
     */
    private static boolean isBetterLocation(Location location, Location currentBestLocation) {
        boolean isBetter = false;
        if (currentBestLocation == null) {
            isBetter = true;
        } else {
            // Check whether the new location fix is newer or older
            long timeDelta = location.getTime() - currentBestLocation.getTime();
            // Example: a new fix 180000 ms after the current one exceeds 120000 ms and wins
            // regardless of accuracy. At −180000 ms it always loses.
            boolean isSignificantlyNewer = timeDelta > TWO_MINUTES_MS;
            boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES_MS;
            boolean isNewer = timeDelta > 0;

            // If it's been more than two minutes since the current location, use the new location
            if (isSignificantlyNewer) {
                isBetter = true;
            } else if (isSignificantlyOlder) {
                // If the new location is more than two minutes older, it must be worse
                isBetter = false;
            } else {
                // Check whether the new location fix is more or less accurate
                int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
                boolean isLessAccurate = accuracyDelta > 0;
                boolean isMoreAccurate = accuracyDelta < 0;
                // More than 200 m worse.
                boolean isSignificantlyLessAccurate = accuracyDelta > 200;

                // Check if the old and new location are from the same provider
                boolean isFromSameProvider = providersEqual(location.getProvider(), currentBestLocation.getProvider());

                // Determine location quality using a combination of timeliness and accuracy
                if (isMoreAccurate) {
                    isBetter = true;
                } else if (isNewer && !isLessAccurate) {
                    isBetter = true;
                } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                    isBetter = true;
                }
            }
        }

        return isBetter;
    }

    /** Checks whether two providers are the same */
    private static boolean providersEqual(String provider1, String provider2) {
        // Null providers match only each other.
        if (provider1 == null) {
            return provider2 == null;
        } else {
            return provider1.equals(provider2);
        }
    }
}
