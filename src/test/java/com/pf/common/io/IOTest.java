package com.pf.common.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.io.ByteStreams;
import com.google.common.io.Files;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.WritableByteChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IOTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void gzipCodecStreamIsClosedByCopyWhileTheFileStaysOpen() throws Exception {
        byte[] data = new byte[100_000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i % 7);
        }
        File file = folder.newFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            assertTrue(IO.copy(new ByteArrayInputStream(data), GZIPStreamCodec.INSTANCE.wrap(new NonClosingOutputStream(out))));
            assertEquals(3, IO.writeFully(IO.newChannel(out), ByteBuffer.wrap("end".getBytes())));
        }

        byte[] bytes = Files.toByteArray(file);
        assertTrue(bytes.length < data.length / 10);
        assertArrayEquals(data, ByteStreams.toByteArray(new GZIPInputStream(new ByteArrayInputStream(bytes, 0, bytes.length - 3))));
        assertEquals("end", new String(bytes, bytes.length - 3, 3));
    }

    @Test
    public void closeAllGoesOnAfterAFailureAndWriteFullyFailsOnAStuckChannel() {
        List<String> closed = new ArrayList<>();
        assertFalse(IO.closeAll(() -> {
            throw new IOException("first");
        }, () -> closed.add("second")));
        assertEquals(1, closed.size());

        WritableByteChannel stuck = new WritableByteChannel() {
            @Override
            public int write(ByteBuffer source) {
                return 0;
            }

            @Override
            public boolean isOpen() {
                return true;
            }

            @Override
            public void close() {
            }
        };
        try {
            IO.writeFully(stuck, ByteBuffer.allocate(1));
            fail();
        } catch (IOException expected) {
        }
    }
}
