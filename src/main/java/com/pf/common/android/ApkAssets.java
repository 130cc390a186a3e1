/*
 * Reads files packaged inside the app's own APK, which is opened as a zip archive from the
 * application's sourceDir. The asset methods prefix "assets/" to the given path and hand off to
 * the entry methods. Those either extract an entry to a file through ZipEntryExtractor or return a
 * stream over it from CheckedZipEntryStream. Each call opens a fresh ZipFile; extraction closes it
 * before returning, while a returned stream keeps it open.
 */
package com.pf.common.android;

import android.content.Context;

import com.pf.common.zip.CheckedZipEntryStream;
import com.pf.common.zip.ZipEntryExtractor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipFile;

public final class ApkAssets {
    public static void extractAsset(Context context, String assetPath, File dest) throws IOException {
        // Assets sit under "assets/" in the archive, so "fonts/a.ttf" becomes the entry
        // "assets/fonts/a.ttf".
        String entryPath = "assets/" + assetPath;
        extractApkEntry(context, entryPath, dest);
    }

    public static void extractApkEntry(Context context, String entryPath, File dest) throws IOException {
        ZipFile apk = openApk(context);
        try {
            ZipEntryExtractor.extractEntry(apk, entryPath, dest);
        } finally {
            // Close failures are swallowed so they cannot replace an exception thrown by the
            // extraction.
            try {
                apk.close();
            } catch (Throwable t) {
            }
        }
    }

    public static InputStream openAsset(Context context, String assetPath) throws IOException {
        String entryPath = "assets/" + assetPath;
        return openApkEntry(context, entryPath);
    }

    public static InputStream openApkEntry(Context context, String entryPath) throws IOException {
        InputStream in;

        ZipFile apk = openApk(context);
        try {
            in = CheckedZipEntryStream.openEntry(apk, entryPath, true);
            apk = null; // no need to release apk
        } finally {
            if (apk != null) {
                try {
                    apk.close();
                } catch (Throwable t) {
                }
            }
        }

        return in;
    }

    public static ZipFile openApk(Context context) throws IOException {
        File apkFile = getApkFile(context);
        ZipFile apk = new ZipFile(apkFile);
        return apk;
    }

    public static File getApkFile(Context context) {
        String apkSourcePath = context.getApplicationInfo().sourceDir;
        return new File(apkSourcePath);
    }
}
