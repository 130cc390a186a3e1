package com.renvivel.utility;

import android.content.Context;

import com.pf.common.utility.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Packs files into one zip.
 */
public final class ZipUtility {
    private ZipUtility() {
    }

    /**
     * Writes the files, each under its own name, into the zip at LogFileUtility.getZipFilePath,
     * replacing what was there. A failure is logged and leaves no zip.
     */
    public static void zipFiles(Context context, ArrayList<File> files) {
        File zip = new File(LogFileUtility.getZipFilePath(context));
        byte[] buffer = new byte[8192];
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (File file : files) {
                out.putNextEntry(new ZipEntry(file.getName()));
                try (InputStream in = new FileInputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                out.closeEntry();
            }
        } catch (IOException e) {
            Log.error("ZipUtility", "zip " + zip, e);
            zip.delete();
        }
    }
}
