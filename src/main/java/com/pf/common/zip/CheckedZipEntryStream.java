/*
 * Reads one zip entry while a CRC32 is computed over the bytes read. Once a read reports end of
 * stream, that checksum is compared with the CRC stored in the entry, and a mismatch throws
 * ZipException. open and openEntry choose between this class and a subclass whose close also
 * closes the zip file. When the entry's CRC is -1 (unknown), the raw entry stream is used and no
 * check is made.
 */
package com.pf.common.zip;

import android.support.annotation.NonNull;

import com.pf.common.collect.Preconditions;
import com.pf.common.io.IO;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;
import java.util.zip.Checksum;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * Reader that CRC-checks the read bytes and throws corruption exception if the CRCs do not match.
 * @see #open(ZipFile, String)
 */
public class CheckedZipEntryStream extends InputStream {

    private final String entryName;
    /**
     * Either the entry's stored CRC or -1; this value also decides whether stream is a
     * CheckedInputStream, which verifyCrc relies on when it casts.
     */
    private final long expectedCrc;
    /**
     * Protected so the subclass's close can clear it; it is null after close.
     */
    protected InputStream stream;

    public static CheckedZipEntryStream open(@NonNull ZipFile zipFile, @NonNull String entryName) throws IOException {
        return openEntry(zipFile, entryName, false /* do not close the zip file */);
    }

    public static CheckedZipEntryStream openEntry(@NonNull ZipFile zipFile,
                                                  @NonNull String entryName,
                                                  boolean verifyClosesZipFile) throws IOException {

        // With verifyClosesZipFile true, the returned stream owns zipFile and closes it on close;
        // otherwise the caller must still close the zip file.
        return verifyClosesZipFile ? new ZipFileEntryStream(zipFile, entryName) :
                new CheckedZipEntryStream(zipFile, entryName);
    }

    /**
     * Creates a stream over the entry in zipFile with the specified name.
     *
     * @throws NullPointerException if zipFile is null OR entryName is null.
     */
    private CheckedZipEntryStream(@NonNull ZipFile zipFile, @NonNull String entryName) throws IOException {

        final ZipEntry entry = zipFile.getEntry(entryName);
        // A missing entry is reported as ZipException, not as a null stream.
        if (entry == null) {
            throw new ZipException(entryName + " entry does not exist.");
        }

        final InputStream rowStream = Preconditions.checkNotNull(zipFile.getInputStream(entry),
                "FATAL: zip.getInputStream(entry) == null.");

        this.entryName = entryName;
        this.expectedCrc = entry.getCrc();

        // -1 means the CRC of the entry is unknown
        this.stream = (expectedCrc != -1L) ?
                new CheckedInputStream(rowStream, new CRC32()) :
                rowStream;
    }

    // =================================================================================================================
    //      InputStream overrides
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public int read() throws IOException {
        // The single-byte read returns -1 at the end, and that triggers the CRC comparison.
        return verifyCrc(this.stream.read());
    }

    @Override
    public int read(@NonNull byte[] buffer) throws IOException {
        return verifyCrc(this.stream.read(buffer));
    }

    @Override
    public int read(@NonNull byte[] buffer, int offset, int count) throws IOException {
        return verifyCrc(this.stream.read(buffer, offset, count));
    }

    @Override
    public void close() throws IOException {
        // The null check makes a second close a no-op.
        if (this.stream != null) {
            IO.closeQuietly(this.stream);
            this.stream = null;
        }
    }

    @Override
    public int available() throws IOException {
        return stream.available();
    }

    // =================================================================================================================
    //      Implement
    // -----------------------------------------------------------------------------------------------------------------

    public long getExpectedCrc() {
        return expectedCrc;
    }

    // =================================================================================================================
    //      Privates
    // -----------------------------------------------------------------------------------------------------------------

    private int verifyCrc(final int byteOrBytes) throws ZipException {
        // A negative result means end of stream, so the checksum now covers every byte read;
        // comparing any earlier would see only a partial sum.
        if (byteOrBytes < 0 && expectedCrc != -1L) {
            Checksum checksum = ((CheckedInputStream)this.stream).getChecksum();
            if(expectedCrc != checksum.getValue()) {
                throw new ZipException("CRC mismatch. " + this);
            }
        }
        return byteOrBytes;
    }

    // =================================================================================================================
    //      Object overrides
    // -----------------------------------------------------------------------------------------------------------------

    @Override
    public String toString() {
        // The CRC prints as eight zero-padded uppercase hex digits; for example 255 gives
        // 000000FF.
        return "UnzipEntryStream [entryName='" + entryName + "', crc32=" + String.format(Locale.US, "%08X", (int) this.expectedCrc) + "]";
    }

    // =================================================================================================================
    //      Classes
    // -----------------------------------------------------------------------------------------------------------------

    private static class ZipFileEntryStream extends CheckedZipEntryStream {

        private final ZipFile zipFile;

        private ZipFileEntryStream(@NonNull ZipFile zipFile, @NonNull String entryName) throws IOException {
            super(zipFile, entryName);
            this.zipFile = zipFile;
        }

        @Override
        public void close() throws IOException {
            if (this.stream != null) {
                IO.closeQuietly(this.stream);
                this.stream = null;
                // The zip file is closed after the entry stream and only on the first close,
                // because the null check skips it on later calls.
                this.zipFile.close();
            }
        }
    }
}
