package com.pf.common.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.base.Throwables;
import com.google.common.collect.Ordering;
import com.google.common.io.Files;
import com.pf.common.downloader.MultiPartTaskManager;
import com.pf.common.downloader.RangeServer;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadApiTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private RangeServer server;
    private final NetworkTaskManager manager =
            new NetworkTaskManager(1, 1, 30, TimeUnit.SECONDS, new DownloadOptions() {}, 0);

    @After
    public void stopServer() {
        server.stop();
    }

    private Download start(String path, NetworkTaskManager.TaskPriority priority) {
        return new DownloadApi.DownloadRequestBuilder().setUri(server.uri(path))
                .setFile(new File(folder.getRoot(), path)).setPriority(priority).start(manager);
    }

    @Test
    public void higherPriorityDownloadPausesALowerOneWhichThenResumes() throws Exception {
        server = new RangeServer(3 * 262144);
        server.slowPath = "/low";
        // After its three parts' first requests, those of /low wait for release.
        server.heldPath = "/low";
        server.heldAfter = 3;
        Download low = start("/low", NetworkTaskManager.TaskPriority.LOW);
        Future<KeyValuePair.KeyFilePair> lowResult = low.observe().toFuture();
        RangeServer.until(() -> low.getProgress() > 0);

        Download high = start("/high", NetworkTaskManager.TaskPriority.HIGH);
        File highFile = RangeServer.await(high.observe().toFuture()).getFile();

        assertArrayEquals(server.data, Files.toByteArray(highFile));
        assertTrue(low.getProgress() < 1);
        assertFalse(lowResult.isDone());
        server.release.countDown();
        assertArrayEquals(server.data, Files.toByteArray(RangeServer.await(lowResult).getFile()));
        assertEquals(1, low.getProgress(), 0);
        // A paused part went on from where it had stopped.
        assertTrue(server.log.stream().anyMatch(line -> line.matches("GET /low \\d+") && Integer.parseInt(line.substring(9)) % 262144 != 0));
    }

    @Test
    public void threadsSetHowManyPartsADownloadIsSplitInto() throws Exception {
        server = new RangeServer(3 * 262144);
        server.slowPath = "/f";
        File file = new File(folder.getRoot(), "f");
        MultiPartDownloadTask task = new MultiPartDownloadTask.MultiPartDownloadBuilder(server.uri("/f"), file)
                .setThreads(2).build();

        assertArrayEquals(server.data, Files.toByteArray(RangeServer.await(manager.submit(task))));
        assertEquals(Arrays.asList("GET /f", "GET /f 393216", "HEAD /f"), Ordering.natural().sortedCopy(server.log));
    }

    @Test
    public void failedDownloadReachesTheObserver() throws Exception {
        server = new RangeServer(1000);
        server.fail("/broken", 0, -1);
        try {
            RangeServer.await(start("/broken", NetworkTaskManager.TaskPriority.NORMAL).observe().toFuture());
            fail();
        } catch (ExecutionException e) {
            assertTrue(Throwables.getCausalChain(e).stream()
                    .anyMatch(t -> t instanceof MultiPartTaskManager.DownloadErrorException));
        }
        // Three length probes, then the whole file once, with no retry.
        assertEquals(4, server.log.size());
    }
}
