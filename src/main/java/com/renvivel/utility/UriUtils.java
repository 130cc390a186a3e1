package com.renvivel.utility;

import android.net.Uri;

/**
 * Checks of URIs that the app is asked to open.
 */
public final class UriUtils {
    private UriUtils() {
    }

    /**
     * Throws IllegalArgumentException for a URI without a scheme, which nothing could open.
     */
    public static void check(Uri uri) {
        if (uri.getScheme() == null) {
            throw new IllegalArgumentException("no scheme: " + uri);
        }
    }
}
