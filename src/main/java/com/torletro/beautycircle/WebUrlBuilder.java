package com.torletro.beautycircle;

import android.net.Uri;

import com.torletro.beautycircle.utility.AccountManager;

/**
 * The URL that the web view opens for a page: the page with the app's locale added, and the
 * source and the campaign when given.
 */
public final class WebUrlBuilder {
    private WebUrlBuilder() {
    }

    public static String build(String url, Uri uri, String source, String campaign) {
        Uri.Builder builder = uri.buildUpon().appendQueryParameter("locale", AccountManager.getLocale());
        if (source != null) {
            builder.appendQueryParameter("source", source);
        }
        if (campaign != null) {
            builder.appendQueryParameter("campaign", campaign);
        }
        return builder.build().toString();
    }
}
