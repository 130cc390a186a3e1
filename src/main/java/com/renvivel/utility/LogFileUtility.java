package com.renvivel.utility;

import android.content.Context;

import java.io.File;

/**
 * Where the app's log files are packed for sending.
 */
public final class LogFileUtility {
    private LogFileUtility() {
    }

    /**
     * The zip that ZipUtility.zipFiles writes, in the app's cache folder.
     */
    public static String getZipFilePath(Context context) {
        return new File(context.getCacheDir(), "logs.zip").getAbsolutePath();
    }
}
