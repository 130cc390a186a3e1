/*
 * Extracts a zip archive into a directory. Every entry is first written under a sibling directory
 * named after the destination plus _temp, and that directory is renamed to the destination only
 * after all entries succeed. On any failure, FileUtility.delete is called on both directories and
 * the result of Exceptions.propagate is thrown. Each file entry goes through a VerifiedFileWriter
 * with a CRC-32 check registered whenever the entry states a CRC. Entries that resolve outside the
 * temp directory are refused. unzipAsync runs the same extraction on a future's result, on a given
 * executor.
 */
package com.pf.common.downloader;

import android.support.annotation.NonNull;

import com.google.common.base.Function;
import com.google.common.hash.Hashing;
import com.google.common.io.ByteStreams;
import com.google.common.io.Files;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.io.IO;
import com.pf.common.io.VerifiedFileWriter;
import com.pf.common.utility.Exceptions;
import com.pf.common.utility.FileUtility;
import com.pf.common.utility.Log;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Executor;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

/**
 * An enum with no constants cannot be instantiated, so it only holds the static methods.
 */
public enum UnzipHelper {
    ;

    public static void unzip(@NonNull final File srcFile, @NonNull final File dstDir) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(srcFile);
            unzipStream(inputStream, dstDir);
        } catch (Throwable t) {
            throw Exceptions.propagate(t);
        } finally {
            // Covers failures before unzipStream runs, e.g. a missing file makes FileInputStream
            // throw and inputStream stays null.
            IO.closeQuietly(inputStream);
        }
    }

    public static void unzipStream(
        @NonNull final InputStream inputStream,
        @NonNull final File dstDir) {
        InputStream bufferedInputStream = null;
        InputStream zipInputStream = null;

        // Example: a dstDir of /data/pack gives /data/pack_temp.
        File tmpDir = new File(dstDir.getAbsolutePath() + "_temp");
        //noinspection ResultOfMethodCallIgnored
        tmpDir.mkdirs();
        // .nomedia is the Android marker that makes the media scanner skip a directory; created
        // before extraction, it moves to dstDir with the rename.
        createNoMediaFile(tmpDir);

        try {
            // Buffering the stream avoids Java from reading one byte at a time
            bufferedInputStream = new BufferedInputStream(inputStream);
            zipInputStream = new ZipInputStream(bufferedInputStream);
            extractEntries((ZipInputStream)zipInputStream, tmpDir);
            // File.renameTo reports failure by returning false, so that is turned into an
            // IOException to reach the cleanup below.
            if (!tmpDir.renameTo(dstDir)) {
                throw new IOException("Can't rename src=\"" + tmpDir + "\" to dst=\"" + dstDir + "\"");
            }
        } catch (Throwable t) {
            FileUtility.delete(tmpDir);
            FileUtility.delete(dstDir);
            throw Exceptions.propagate(t);
        } finally {
            // Closes the zip wrapper first, then the buffer, then the caller's stream.
            IO.closeAll(zipInputStream, bufferedInputStream, inputStream);
        }
    }

    private static void createNoMediaFile(final File dir) {
        File noMediaFile = new File(dir, ".nomedia");
        // An existing marker is left alone, and a failed creation is only logged, so extraction
        // goes on without it.
        if (!noMediaFile.exists()) {
            try {
                if (!noMediaFile.createNewFile()) {
                    throw new IOException("createNewFile() failed.");
                }
            } catch (Throwable t) {
                Log.debug(TAG, "Failed to create file " + noMediaFile.getAbsolutePath(), t);
            }
        }
    }

    private static void extractEntries(
        final ZipInputStream zipInputStream,
        final File dstDir) throws IOException {
        // Canonical paths resolve .. segments and symbolic links, so the check below compares real
        // locations.
        final String dstDirPath = dstDir.getCanonicalPath();
        ZipEntry zipEntry;
        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            final String filename = zipEntry.getName();
            File dstFile = new File(dstDir, filename);
            // Reject entries that would be written outside the destination directory
            final String dstFilePath = dstFile.getCanonicalPath();
            // Example: with dstDirPath /a/d_temp, the entry ../x resolves to /a/x and throws.
            // Appending the separator also rejects /a/d_temp2/f, which a bare prefix test would
            // accept.
            if (!dstFilePath.equals(dstDirPath) && !dstFilePath.startsWith(dstDirPath + File.separator)) {
                throw new ZipException("Entry is outside of the target dir: " + filename);
            }
            if (zipEntry.isDirectory()) {
                //noinspection ResultOfMethodCallIgnored
                dstFile.mkdirs();
            } else {
                File parentDir = dstFile.getParentFile();
                // Just in case the zip has a entry like example/bar/foo.png with example/bar/ missing
                if (!parentDir.isDirectory()) {
                    if (!parentDir.mkdirs()) {
                        throw new IOException("mkdirs() failed at " + parentDir);
                    }
                }
                // getCrc() returns -1 when the entry header carries no CRC.
                extractEntry(zipInputStream, dstFile, zipEntry.getCrc());
            }
        }
    }

    private static void extractEntry(
        final ZipInputStream zipInputStream,
        final File dstFile,
        final long crc) throws IOException {
        VerifiedFileWriter dstFileWriter = null;
        try {
            dstFileWriter = new VerifiedFileWriter(dstFile);
            // A CRC of -1 means it is unknown
            if (crc != -1L) {
                dstFileWriter.addValidator(new VerifiedFileWriter.FileValidator() {
                    @Override
                    public void validate(File file) throws IOException {
                        int CRC = Files.hash(file, Hashing.crc32()).asInt();
                        // Casting keeps the low 32 bits, so a stored CRC of 4294967295L matches a
                        // computed asInt() of -1, while the long -1 was already excluded as
                        // unknown.
                        if (CRC != (int)crc) {
                            throw new ZipException("CRC mismatch. The disk is bad.");
                        }
                    }
                });
            }
            ByteStreams.copy(zipInputStream, dstFileWriter);
            // Reached only after the entry's bytes have been fully copied; an exception during the
            // copy skips it.
            dstFileWriter.commit();
        } finally {
            // closeEntry moves the zip stream past the current entry even when copying failed, and
            // closeQuietly swallows its IOException so the writer is still closed.
            IO.closeQuietly(new Closeable() {
                @Override
                public void close() throws IOException {
                    zipInputStream.closeEntry();
                }
            });
            if (dstFileWriter != null) {
                dstFileWriter.close();
            }
        }
    }

    public static ListenableFuture<File> unzipAsync(
        final ListenableFuture<File> future,
        final File dstDir,
        final Executor executor) {
        // Futures.transform runs the function only if the source future succeeds; a failed source
        // passes its failure through without unzipping. The resulting future yields dstDir, not
        // the zip file.
        return Futures.transform(
            future,
            new Function<File, File>() {
                @Override
                public File apply(final File file) {
                    System.nanoTime();
                    unzip(file, dstDir);
                    return dstDir;
                }
            },
            executor);
    }

    private static final String TAG = "UnzipHelper";
}
