package com.pf.common.utility;

import java.io.File;

public final class FileUtility {
    private FileUtility() {
    }

    /**
     * Deletes a file, or a directory with everything in it. Returns true when nothing is left at
     * the path.
     */
    public static boolean delete(File file) {
        final File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete() || !file.exists();
    }
}
