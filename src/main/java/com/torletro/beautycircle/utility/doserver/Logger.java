/*
 * Writes timestamped, tagged log lines to a text file per instance, and zips the newest such files
 * from a folder. Each Logger resolves its folder, names its file from its creation time, and hands
 * every message to its own single-thread executor. That thread opens the writer lazily, writes one
 * formatted line and re-arms a flush two seconds out. close() queues the final flush and shutdown
 * behind the writes already pending. The static pack methods read the same folders, sort files
 * newest first, keep the latest few whose names match a suffix, and rename the zip to a fixed
 * name.
 */
package com.torletro.beautycircle.utility.doserver;

import android.os.Environment;
import android.os.SystemClock;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.WorkerThread;

import com.renvivel.utility.LogFileUtility;
import com.renvivel.utility.ZipUtility;
import com.pf.common.AppContext;
import com.pf.common.android.PackageUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class Logger implements LogTarget {

    /**
     * The level is the integer that OnLog receives. The priority matches the android.util.Log
     * constants (VERBOSE 2, DEBUG 3, INFO 4, WARN 5, ERROR 6) and is passed to logNative. N stands
     * for any level not listed.
     */
    private enum Severity {
        S(0, 2),
        V(1, 2),
        D(-2, 3),
        I(2, 4),
        W(3, 5),
        E(4, 6),
        N(-99, 0), // fallback for unknown levels
        ;

        private final int level;
        private final int priority;

        Severity(int level, int priority) {
            this.level = level;
            this.priority = priority;
        }

        /**
         * Linear search over the constants: level -2 gives D, and 7 gives N. Since N's own level
         * is -99, fromLevel(-99) also returns N, which OnLog drops as well.
         */
        static Severity fromLevel(int level) {
            for (Severity s : values()) {
                if (s.level == level) {
                    return s;
                }
            }
            return N;
        }
    }

    private static final String TAG = Logger.class.getSimpleName();
    /**
     * Prefix of each log file name, such as 2017-07-14_02-40-00; the second format is the
     * time-of-day column inside each line.
     */
    private static final SimpleDateFormat FILE_TIMESTAMP_FORMAT = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
    private static final SimpleDateFormat LOG_TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

    /**
     * If the path exists as a plain file, the file is deleted and a directory is created in its
     * place; an existing directory is left untouched.
     */
    private static void ensureDir(@NonNull File dir) {
        if (dir == null) {
            throw new IllegalArgumentException("parameter cannot be null!");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        } else if (!dir.isDirectory()) {
            dir.delete();
            dir.mkdirs();
        }
    }

    /**
     * Debug and beta builds put logs under the public Documents folder, while other builds use the
     * app's private files folder. The same subDir always resolves to the same folder, which is how
     * the pack methods find files written by a Logger.
     */
    private static File resolveLogDir(@NonNull String subDir) {
        final File logDir;
        if (AppContext.isDebugBuild() || PackageUtils.isBetaBuild(AppContext.getContext())) {
            logDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), subDir);
        } else {
            logDir = new File(AppContext.getContext().getFilesDir(), subDir);
        }

        ensureDir(logDir);
        Log.debug(TAG, "log path=" + logDir);
        return logDir;
    }

    /**
     * With includeAppLog, every file whose name contains "_clrtc.txt" or "_app.txt" is zipped.
     * Without it, only the newest 3 clrtc and 2 app files are zipped. Returns null when the folder
     * is missing or empty, or when the rename in zipLogFiles fails.
     */
    public static File packVideoLogs(boolean includeAppLog) {
        File logDir = resolveLogDir("PFRTC");
        Log.debug(TAG, "logDir=" + logDir);
        if (logDir.exists()) {
            File[] logs = logDir.listFiles();
            if (!CollectionUtils.isNullOrEmpty(logs)) {
                Arrays.sort(logs, new Comparator<File>() {
                    @Override
                    public int compare(File first, File second) {
                        // Sorts newest first: a file modified at 200 against one at 100 compares
                        // as -1, so the one at 200 comes first.
                        return second.lastModified() < first.lastModified() ? -1 : second.lastModified() == first.lastModified() ?  0 :  1;
                    }
                });
                ArrayList<File> filterLogs = new ArrayList<File>();
                int clrtcCount = 0;
                int appCount = 0;
                for (File log : logs) {
                    if (includeAppLog) {
                        if (log.getName().contains("_clrtc.txt") || log.getName().contains("_app.txt")) {
                            filterLogs.add(log);
                        }
                    } else {
                        if (log.getName().contains("_clrtc.txt") && clrtcCount < 3) {
                            filterLogs.add(log);
                            clrtcCount++;
                        } else if (log.getName().contains("_app.txt") && appCount < 2) {
                            filterLogs.add(log);
                            appCount++;
                        }
                        // Stops scanning once both caps are met, with 2 app and 3 clrtc files
                        // already taken.
                        if (appCount > 1 && clrtcCount > 2) {
                            break;
                        }
                    }
                }
                return zipLogFiles(filterLogs, "videoConsultLog.zip");

            }
        }
        Log.debug(TAG, "pack log file failed.");
        return null;
    }

    /**
     * Zips at most the three newest files whose names contain "_consultation.txt"; returns null on
     * a missing or empty folder.
     */
    public static File packConsultationLog() {
        File logDir = resolveLogDir("Consultation");
        Log.debug(TAG, "logDir=" + logDir);
        if (logDir.exists()) {
            File[] logs = logDir.listFiles();
            if (!CollectionUtils.isNullOrEmpty(logs)) {
                Arrays.sort(logs, new Comparator<File>() {
                    @Override
                    public int compare(File first, File second) {
                        return second.lastModified() < first.lastModified() ? -1 : second.lastModified() == first.lastModified() ?  0 :  1;
                    }
                });
                ArrayList<File> filterLogs = new ArrayList<File>();
                int consultationCount = 0;
                for (File log : logs) {
                    if (log.getName().contains("_consultation.txt") && consultationCount < 3) {
                        filterLogs.add(log);
                        consultationCount++;
                    }
                    // Three matches fill the cap, so the remaining older files are not examined.
                    if (consultationCount > 2) {
                        break;
                    }
                }
                return zipLogFiles(filterLogs, "consultationLog.zip");
            }
        }
        Log.debug(TAG, "pack log file failed.");
        return null;
    }

    /**
     * Same scheme as packConsultationLog, applied to the "critical" folder and "_critical.txt"
     * files.
     */
    public static File packCriticalLog() {
        File logDir = resolveLogDir("critical");
        Log.debug(TAG, "packCritcalToZip logDir = " + logDir);
        if (logDir.exists()) {
            File[] logs = logDir.listFiles();
            if (!CollectionUtils.isNullOrEmpty(logs)) {
                Arrays.sort(logs, new Comparator<File>() {
                    @Override
                    public int compare(File first, File second) {
                        return second.lastModified() < first.lastModified() ? -1 : second.lastModified() == first.lastModified() ?  0 :  1;
                    }
                });
                ArrayList<File> filterLogs = new ArrayList<File>();
                int criticalCount = 0;
                for (File log : logs) {
                    if (log.getName().contains("_critical.txt") && criticalCount < 3) {
                        filterLogs.add(log);
                        criticalCount++;
                    }
                    if (criticalCount > 2) {
                        break;
                    }
                }
                return zipLogFiles(filterLogs, "criticalLog.zip");
            }
        }
        Log.debug(TAG, "packCriticalToZip failed.");
        return null;
    }

    /**
     * ZipUtility zips the given files. The file at LogFileUtility's zip path is then renamed to
     * zipFileName in the same folder. Returns the renamed file, or null if the rename fails.
     * deleteOnExit registers the new path for removal when the VM exits.
     */
    private static File zipLogFiles(@NonNull ArrayList<File> logs, @NonNull String zipFileName) {
        ZipUtility.zipFiles(AppContext.getContext(), logs);

        final String fileName = LogFileUtility.getZipFilePath(AppContext.getContext());
        File file = new File(fileName);

        File newFile = new File(file.getParent(), zipFileName);
        newFile.deleteOnExit();
        if (file.renameTo(newFile)) {
            Log.debug(TAG, "pack succeed, file=" + newFile);
        } else {
            Log.debug(TAG, "rename " + file + " to " + newFile + " failed.");
            newFile = null;
        }
        return newFile;
    }

    /**
     * Opened lazily and touched only on the executor thread; it is null before the first message
     * and again after close.
     */
    private BufferedWriter writer;
    /**
     * A single thread, so lines land in the order log was called and the writer needs no locking.
     */
    private ScheduledThreadPoolExecutor executor;
    /**
     * The pending delayed flush, replaced on every message so the flush runs two seconds after the
     * latest one.
     */
    private ScheduledFuture flushTask;
    /**
     * Elapsed-realtime baseline for the seconds column of each line.
     */
    private long startTime;
    private File logDir;
    private File logFile;
    /**
     * Line counter starting at 0; the first line written gets 1.
     */
    private AtomicInteger sequence;

    /**
     * Writes to a new file in the log folder subDir, named from the time it is made and the name,
     * such as "2017-07-14_02-40-00_critical.txt", where the pack methods find it.
     */
    public Logger(@NonNull String subDir, @NonNull String name) {
        // The folder is created here, but the file is created, truncating any old content, only
        // when the first message is written.
        logDir = resolveLogDir(subDir);
        logFile = new File(logDir, FILE_TIMESTAMP_FORMAT.format(new Date()) + "_" + name + ".txt");
        executor = new ScheduledThreadPoolExecutor(1);
        startTime = SystemClock.elapsedRealtime();
        sequence = new AtomicInteger();
    }

    /**
     * A LogTarget that discards every message, for callers that need a target without writing a
     * file.
     */
    public static final LogTarget NO_OP = new LogTarget() {
        @Override
        public void verbose(String tag, String message) {
            // do nothing.
        }

        @Override
        public void info(String tag, String message) {
            // do nothing.
        }

        @Override
        public void error(String tag, String message) {
            // do nothing.
        }
    };

    /**
     * Runs on the executor after every write already queued, so those lines are flushed and the
     * file closed before shutdownNow. shutdownNow also drops the pending delayed flush. The method
     * returns without waiting.
     */
    public void close() {
        if (executor == null) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                closeWriter();
                executor.shutdownNow();
            }
        });
    }

    @Override
    public void verbose(String tag, String message) {
        log(Severity.V, tag, message);
    }

    @Override
    public void info(String tag, String message) {
        log(Severity.I, tag, message);
    }

    @Override
    public void error(String tag, String message) {
        log(Severity.E, tag, message);
    }

    @Keep
    private void OnLog(int level, String message) {
        // @Keep keeps this method and its name through code shrinking. Integer levels map through
        // fromLevel, and unknown ones are dropped.
        final Severity s = Severity.fromLevel(level);
        if (Severity.N != s) {
            log(s, "LogJni", message);
        }
    }

    /**
     * The thread id and both timestamps are taken on the caller's thread, so they record when log
     * was called, not when the executor writes the line. Nothing is logged when logDir is null.
     */
    private void log(final Severity severity, final String tag, final String message) {
        if (logDir != null) {
            logNative(severity.priority, tag, message);
            final long tid = android.os.Process.myTid();
            final long t = SystemClock.elapsedRealtime() - startTime;
            final Date now = new Date();
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (writer == null) {
                        openWriter();
                    }
                    // Re-armed before each write, so the buffer is flushed two seconds after the
                    // most recent message.
                    scheduleFlush();
                    try {
                        writer.write(String.format(Locale.US, "%08d\t%10.9f\t[%05d] %s %s/%s:\t%s",
                                sequence.incrementAndGet(),
                                t / 1000f,
                                tid,
                                LOG_TIME_FORMAT.format(now),
                                severity,
                                tag,
                                message
                                ));
                        // A line break is added unless the message already ends with "\n" or "\r",
                        // so each entry ends on its own line.
                        if (!message.endsWith("\n") && !message.endsWith("\r")) {
                            writer.newLine();
                        }
                    } catch (IOException e) {
                        Log.debug(TAG, "Cannot log message", e);
                    }
                }
            });
        }
    }

    // Intentionally left empty.
    private static void logNative(int priority, String tag, String message) {
    }

    @WorkerThread
    private void openWriter() {
        ensureDir(logDir);
        try {
            // false truncates the file. Lines sit in a 16 KB buffer until the scheduled flush,
            // close, or a full buffer writes them out.
            writer = new BufferedWriter(new FileWriter(logFile, false), 16 * 1024);
        } catch (IOException e) {
            Log.debug(TAG, "Cannot create log writer", e);
        }
    }

    @WorkerThread
    private void closeWriter() {
        if (writer != null) {
            try {
                writer.flush();
            } catch (IOException ignore) {
            }
            try {
                writer.close();
            } catch (IOException ignore) {
            }
            writer = null;
        }
    }

    @WorkerThread
    private void scheduleFlush() {
        // cancel(false) lets a flush already running finish rather than interrupting it.
        if (flushTask != null) {
            flushTask.cancel(false);
        }
        flushTask = executor.schedule(new Runnable() {
            @Override
            public void run() {
                if (writer != null) {
                    try {
                        writer.flush();
                    } catch (IOException ignore) {
                    }
                }
            }
        }, 2, TimeUnit.SECONDS);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            close();
        } finally {
            super.finalize();
        }
    }

}
