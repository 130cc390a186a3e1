/*
 * Extracts one zip entry to a file through a VerifiedFileWriter. Bytes are copied from a
 * CRC-checking entry stream. When the entry's CRC is known, a validator rehashes the written file
 * with CRC32 and compares the result. Both streams are closed in the finally block whatever the
 * outcome.
 */
package com.pf.common.zip;

import com.google.common.hash.Hashing;
import com.pf.common.io.IO;
import com.pf.common.io.VerifiedFileWriter;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public final class ZipEntryExtractor {

    public static void extractEntry(ZipFile zip, String entryName, File destinationFile) throws IOException {

        CheckedZipEntryStream entryStream = null;
        VerifiedFileWriter destination = null;

        try {
            entryStream = CheckedZipEntryStream.open(zip, entryName);

            destination = new VerifiedFileWriter(destinationFile);
            final long expectedCrc = entryStream.getExpectedCrc();
            // -1 means the CRC of the entry is unknown
            if (expectedCrc != -1L) {
                destination.addValidator(new VerifiedFileWriter.FileValidator() {
                    @Override
                    public void validate(File file) throws IOException {
                        // asInt gives a signed value, and masking with 0xFFFFFFFFL keeps the
                        // unsigned 32 bits; for example, -1 becomes 4294967295.
                        long zipCrc = com.google.common.io.Files.hash(file, Hashing.crc32()).asInt() & 0xFFFFFFFFL;
                        // The assumption is that zipCrc is positive and so won't lose any information being cast down to int
                        int zipCrcInt =  (int)zipCrc;
                        // Comparing as ints matches the low 32 bits of both sides, although the
                        // entry CRC is held as a long.
                        if (zipCrcInt != (int)expectedCrc) {
                            throw new ZipException("CRC mismatch. The disk is bad.");
                        }
                    }
                });
            }

            // Passing false leaves both streams open so commit runs on an open writer; the finally
            // block closes them.
            IO.copyAndMaybeClose(entryStream, destination, false /* assume managed */);
            destination.commit();
        } finally {
            IO.closeQuietly(entryStream);
            if (destination != null) {
                destination.close();
            }
        }
    }
}
