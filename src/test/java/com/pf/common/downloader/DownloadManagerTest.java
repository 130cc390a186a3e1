package com.pf.common.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.google.common.io.Files;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.concurrent.NamedThreadFactory;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.ExecutionException;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private static final int PART = 262144;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private RangeServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    private MultiPartTaskBuilder builder(DownloadManager manager, String path) throws Exception {
        return manager.newTaskBuilder().setSource(server.uri(path), new File(folder.getRoot(), path))
                .setFileSize(server.data.length);
    }

    @Test
    public void downloadsInPartsAndRetriesAFailedPart() throws Exception {
        server = new RangeServer(3 * PART);
        server.fail("/f", PART, 1);
        MultiPartTaskManager task = builder(new DownloadManager(3, NamedThreadFactory.withPrefix("dl")), "/f").build();
        assertEquals(0, task.getProgress(), 0);

        MultiPartTaskManager.DownloadResult result = RangeServer.await(task.start());

        assertEquals(1, task.getProgress(), 0);
        assertArrayEquals(server.data, Files.toByteArray(result.file));
        assertEquals(2, Collections.frequency(server.log, "GET /f " + PART));
        // The retry replaced the failed part at the end of the reports.
        assertEquals(3, result.parts.size());
        assertEquals(PART, result.parts.get(2).start);
        assertEquals(2, result.parts.get(2).attempts);
    }

    @Test
    public void partFailingBeyondItsRetriesFailsTheDownloadAndDeletesTheFile() throws Exception {
        server = new RangeServer(3 * PART);
        server.fail("/f", PART, -1);
        MultiPartTaskManager task = builder(new DownloadManager(3, NamedThreadFactory.withPrefix("dl")), "/f")
                .setRetryCount(1).build();
        try {
            RangeServer.await(task.start());
            fail();
        } catch (ExecutionException e) {
            MultiPartTaskManager.DownloadErrorException error = (MultiPartTaskManager.DownloadErrorException) e.getCause();
            assertNull(error.report.file);
            assertEquals(3, error.report.parts.size());
        }
        assertEquals(2, Collections.frequency(server.log, "GET /f " + PART));
        assertFalse(new File(folder.getRoot(), "/f").exists());
    }

    @Test
    public void activatingAKeyWithMorePartsQueuedThanThreads() throws Exception {
        server = new RangeServer(3 * PART);
        server.heldPath = "/a";
        DownloadManager manager = new DownloadManager(1, NamedThreadFactory.withName("dl"));
        MultiPartTaskBuilder builderA = builder(manager, "/a").setTag("a").setPartCount(3);
        ListenableFuture<MultiPartTaskManager.DownloadResult> result = builderA.build().start();
        RangeServer.until(() -> builderA.executor.getQueue().size() == 2);

        manager.activateKey("a");
        server.release.countDown();
        assertArrayEquals(server.data, Files.toByteArray(RangeServer.await(result).file));
    }

    @Test
    public void activeKeyRunsFirstThenPriorityAndAPausedPartResumesWhereItStopped() throws Exception {
        server = new RangeServer(1000);
        server.heldPath = "/a";
        server.heldBytes = 500;
        DownloadManager manager = new DownloadManager(1, NamedThreadFactory.withName("dl"));
        MultiPartTaskBuilder builderA = builder(manager, "/a").setTag("a").setPriority(Priority.BACKGROUND);
        MultiPartTaskManager a = builderA.build();
        ListenableFuture<MultiPartTaskManager.DownloadResult> resultA = a.start();
        // Half of /a has come, and the only thread waits for the rest.
        RangeServer.until(() -> a.getProgress() == 0.5);

        manager.activateKey("c");
        ListenableFuture<MultiPartTaskManager.DownloadResult> resultB =
                builder(manager, "/b").setTag("b").setPriority(Priority.FOREGROUND).build().start();
        ListenableFuture<MultiPartTaskManager.DownloadResult> resultC =
                builder(manager, "/c").setTag("c").setPriority(Priority.BACKGROUND).build().start();
        RangeServer.until(() -> builderA.executor.getQueue().size() == 2);
        server.release.countDown();

        for (ListenableFuture<MultiPartTaskManager.DownloadResult> result : Arrays.asList(resultA, resultB, resultC)) {
            assertArrayEquals(server.data, Files.toByteArray(RangeServer.await(result).file));
        }
        assertEquals(Arrays.asList("GET /a", "GET /c", "GET /b", "GET /a 500"), server.log);
    }
}
