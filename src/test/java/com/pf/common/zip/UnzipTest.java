package com.pf.common.zip;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.io.Files;
import com.google.common.primitives.Bytes;
import com.pf.common.downloader.UnzipHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UnzipTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A zip of stored entries, given as name, content, name, content... */
    private File zip(String... entries) throws IOException {
        File file = folder.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            for (int i = 0; i < entries.length; i += 2) {
                byte[] data = entries[i + 1].getBytes(UTF_8);
                ZipEntry entry = new ZipEntry(entries[i]);
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                CRC32 crc = new CRC32();
                crc.update(data);
                entry.setCrc(crc.getValue());
                out.putNextEntry(entry);
                out.write(data);
            }
        }
        return file;
    }

    private static String read(File file) throws IOException {
        return Files.asCharSource(file, UTF_8).read();
    }

    @Test
    public void unzipsEveryEntryAndExtractsOne() throws Exception {
        File zip = zip("a.txt", "alpha", "dir/b.txt", "bravo");
        File dst = new File(folder.getRoot(), "out");

        UnzipHelper.unzip(zip, dst);

        assertEquals("alpha", read(new File(dst, "a.txt")));
        assertEquals("bravo", read(new File(dst, "dir/b.txt")));
        assertTrue(new File(dst, ".nomedia").exists());
        assertFalse(new File(dst + "_temp").exists());
        File one = new File(folder.getRoot(), "one");
        try (ZipFile zipFile = new ZipFile(zip)) {
            ZipEntryExtractor.extractEntry(zipFile, "dir/b.txt", one);
        }
        assertEquals("bravo", read(one));
    }

    @Test
    public void corruptOrEscapingEntriesAreRejectedAndLeaveNothing() throws Exception {
        File corrupt = zip("a.txt", "alpha", "b.txt", "bravo");
        byte[] bytes = Files.toByteArray(corrupt);
        bytes[Bytes.indexOf(bytes, "bravo".getBytes(UTF_8))] = 'X';
        Files.write(bytes, corrupt);
        File dst = new File(folder.getRoot(), "out");

        for (File source : Arrays.asList(corrupt, zip("../evil.txt", "evil"))) {
            try {
                UnzipHelper.unzip(source, dst);
                fail();
            } catch (RuntimeException e) {
                assertTrue(e.getCause() instanceof ZipException);
            }
            assertFalse(dst.exists());
            assertFalse(new File(dst + "_temp").exists());
        }
        assertFalse(new File(folder.getRoot(), "evil.txt").exists());

        try (ZipFile zipFile = new ZipFile(corrupt)) {
            ZipEntryExtractor.extractEntry(zipFile, "b.txt", new File(folder.getRoot(), "one"));
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof ZipException);
        }
        for (String name : folder.getRoot().list()) {
            assertFalse(name, name.startsWith("one"));
        }
    }
}
