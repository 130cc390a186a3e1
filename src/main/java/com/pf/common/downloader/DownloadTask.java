package com.pf.common.downloader;

import android.support.annotation.NonNull;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.pf.common.io.IO;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

/**
 * One part of a download: a ranged GET written into the target file at the part's own offsets.
 * A task without an assigned part fetches the whole file. The position reached is kept, so a
 * paused or stopped task, or a retry task made from a failed one, goes on from there.
 */
class DownloadTask extends Task {
    private final int index;
    private final long createdNanos = System.nanoTime();
    /**
     * First byte of the part and the byte after its last; end 0 means up to the end of the file.
     */
    private volatile int start;
    private volatile int end;
    /**
     * The next byte to write.
     */
    private volatile long position;
    private volatile long elapsedNanos;
    private volatile String name = "";
    /**
     * Bytes written by each run, and the position each run started at.
     */
    private final List<Integer> sizes = new CopyOnWriteArrayList<>();
    private final List<Integer> offsets = new CopyOnWriteArrayList<>();

    /**
     * @param index the attempt this task is, from 1; a retry task has the failed task's plus one.
     */
    DownloadTask(Task.TaskBuilder builder, int index) {
        super(builder);
        this.index = index;
    }

    @Override
    int getIndex() {
        return index;
    }

    /**
     * Part index of partCount equal parts of fileSize bytes; the last part also takes the rest.
     * A run after a pause keeps the position already reached.
     */
    final void assignPart(int index, int fileSize, int partCount) {
        final int partSize = fileSize / partCount;
        start = index * partSize;
        end = index == partCount - 1 ? fileSize : start + partSize;
        position = Math.max(position, start);
    }

    /**
     * The index of the part that this task's position lies in; IndexOutOfBoundsException once it
     * is past the last part.
     */
    final long getDownloadedPartIndex(int fileSize, int partCount) {
        final long reached = position >= fileSize ? partCount
                : Math.min(position / (fileSize / partCount), partCount - 1);
        Preconditions.checkElementIndex((int) Math.min(reached, Integer.MAX_VALUE), partCount);
        return reached;
    }

    /**
     * A server answering a ranged request with 206, or announcing byte ranges, can serve parts.
     */
    static boolean supportsByteRange(HttpURLConnection connection) throws IOException {
        return connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL
                || "bytes".equals(connection.getHeaderField("Accept-Ranges"));
    }

    static DownloadTask createRetryTask(Task failedTask, Task.TaskBuilder template) {
        final DownloadTask failed = (DownloadTask) failedTask;
        final DownloadTask retry = new DownloadTask(template, failed.index + 1);
        retry.start = failed.start;
        retry.end = failed.end;
        retry.position = failed.position;
        retry.setProgress(failed.getProgress());
        return retry;
    }

    @Override
    void downloadTo(@NonNull URI uri, @NonNull File file) throws Exception {
        final long runNanos = System.nanoTime();
        final long runOffset = position;
        name = Thread.currentThread().getName();
        final HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        InputStream input = null;
        RandomAccessFile output = null;
        try {
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(Config.INSTANCE.getConnectTimeout());
            connection.setReadTimeout(Config.INSTANCE.getConnectTimeout());
            final boolean ranged = position > 0 || end > 0;
            if (ranged) {
                connection.setRequestProperty("Range", "bytes=" + position + "-" + (end > 0 ? String.valueOf(end - 1) : ""));
            }
            final int code = connection.getResponseCode();
            if (code != (ranged ? HttpURLConnection.HTTP_PARTIAL : HttpURLConnection.HTTP_OK)) {
                throw new IOException("HTTP " + code + " for " + uri);
            }
            // A whole-file task measures its progress against the length the server reports.
            final long last = end > 0 ? end : position + connection.getContentLength();

            input = connection.getInputStream();
            output = new RandomAccessFile(file, "rw");
            output.seek(position);
            final byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) >= 0) {
                checkAborted();
                output.write(buffer, 0, read);
                position += read;
                if (last > start) {
                    setProgress(Math.min(1D, (double) (position - start) / (last - start)));
                }
            }
            if (end == 0) {
                // The whole file has been written, so anything left from an older file goes.
                output.setLength(position);
            }
            setProgress(1D);
        } finally {
            sizes.add((int) (position - runOffset));
            offsets.add((int) runOffset);
            elapsedNanos += System.nanoTime() - runNanos;
            IO.closeAll(input, output);
            connection.disconnect();
        }
    }

    PartStats getStats() {
        return new PartStats(this);
    }

    /**
     * A snapshot of a task: its part's start, the position reached, the time spent in its runs
     * and since it was made, its attempt, the thread of its last run, and each run's offset and size.
     */
    static final class PartStats {
        final int start;
        final long offset;
        final long elapsedNanos;
        final int attempts;
        final String name;
        final long elapsed;
        final List<Integer> sizes;
        final List<Integer> offsets;

        private PartStats(DownloadTask task) {
            this.start = task.start;
            this.offset = task.position;
            this.elapsedNanos = task.elapsedNanos;
            this.attempts = task.index;
            this.name = task.name;
            this.elapsed = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - task.createdNanos);
            this.sizes = ImmutableList.copyOf(task.sizes);
            this.offsets = ImmutableList.copyOf(task.offsets);
        }
    }
}
