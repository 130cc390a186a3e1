package com.torletro.beautycircle.utility.doserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.pf.common.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    @Before
    public void setUp() {
        AppContext.init(RuntimeEnvironment.getApplication());
    }

    private static File dir(String sub) {
        File root = AppContext.isDebugBuild() ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)
                : RuntimeEnvironment.getApplication().getFilesDir();
        File dir = new File(root, sub);
        dir.mkdirs();
        return dir;
    }

    /** Writes the logs, the first named the oldest. */
    private static void write(String sub, String... names) throws Exception {
        long time = 1500000000000L;
        for (String name : names) {
            File file = new File(dir(sub), name);
            new FileWriter(file).append(name).close();
            file.setLastModified(time += 1000);
        }
    }

    private static String[] entries(File zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipFile file = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(file.entries())) {
                names.add(entry.getName());
            }
        }
        Collections.sort(names);
        return names.toArray(new String[0]);
    }

    @Test
    public void packsTheNewestLogs() throws Exception {
        write("PFRTC", "1_clrtc.txt", "1_app.txt", "2_clrtc.txt", "2_app.txt", "3_clrtc.txt", "3_app.txt", "4_clrtc.txt", "notes.txt");
        File video = Logger.packVideoLogs(false);
        assertEquals("videoConsultLog.zip", video.getName());
        assertArrayEquals(new String[]{"2_app.txt", "2_clrtc.txt", "3_app.txt", "3_clrtc.txt", "4_clrtc.txt"}, entries(video));
        assertEquals(7, entries(Logger.packVideoLogs(true)).length);

        write("Consultation", "1_consultation.txt", "2_consultation.txt", "3_consultation.txt", "4_consultation.txt");
        assertArrayEquals(new String[]{"2_consultation.txt", "3_consultation.txt", "4_consultation.txt"}, entries(Logger.packConsultationLog()));

        Logger.NO_OP.error("Tag", "dropped");
        write("critical", "1_critical.txt", "2_critical.txt");
        assertArrayEquals(new String[]{"1_critical.txt", "2_critical.txt"}, entries(Logger.packCriticalLog()));
        assertEquals(2, dir("critical").list().length);
    }

    /** A logger's messages reach its file, numbered and tagged, and the file is packed. */
    @Test
    public void aLoggerWritesItsMessagesToTheFolderItIsPackedFrom() throws Exception {
        Logger logger = new Logger("critical", "critical");
        logger.info("Tag", "started");
        logger.error("Tag", "failed\n");
        logger.close();
        String text = "";
        for (long end = System.currentTimeMillis() + 5000; !text.contains("failed") && System.currentTimeMillis() < end; Thread.sleep(20)) {
            for (File file : dir("critical").listFiles()) {
                text = new String(Files.readAllBytes(file.toPath()), "UTF-8");
            }
        }
        String[] lines = text.split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0], lines[0].startsWith("00000001\t") && lines[0].endsWith(" I/Tag:\tstarted"));
        assertTrue(lines[1], lines[1].startsWith("00000002\t") && lines[1].endsWith(" E/Tag:\tfailed"));
        assertEquals(1, entries(Logger.packCriticalLog()).length);
    }

    @Test
    public void emptyFolderPacksNothing() {
        assertNull(Logger.packCriticalLog());
    }
}
