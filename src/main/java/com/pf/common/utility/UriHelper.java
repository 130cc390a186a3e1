package com.pf.common.utility;

import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.pf.common.AppContext;

import java.io.File;

/**
 * Makes a Uri another app may read: a file path becomes a content Uri of the app's file provider;
 * any other Uri is returned as it is.
 */
public final class UriHelper {
    private UriHelper() {
    }

    public static Uri toSharableUri(Uri uri) {
        if (uri == null || !"file".equals(uri.getScheme())) {
            return uri;
        }
        return FileProvider.getUriForFile(AppContext.getContext(),
                AppContext.getContext().getPackageName() + ".fileprovider", new File(uri.getPath()));
    }
}
