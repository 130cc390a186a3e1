/*
 * Downloads one URI into one file as byte-range parts run on a TaskExecutor, and returns a future
 * that completes on the main thread with a DownloadResult or fails with DownloadErrorException.
 * start() may be called once and picks one of two paths. With a known size, downloadInParts
 * creates every part up front and hands them to RetryingTaskRunner, which re-runs failed parts
 * until one exceeds retryCount. With an unknown size, a HEAD request probes the length first, then
 * a whole-file task starts along with part tasks that skip ranges it has already covered, and
 * nothing is retried. Tasks are added to and removed from the two task lists under the executor's
 * task-queue lock, and ResultCallable turns downloadTasks into per-part reports.
 */
package com.pf.common.downloader;

import android.support.annotation.FloatRange;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;

import com.google.common.collect.ImmutableList;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListenableFutureTask;
import com.google.common.util.concurrent.SettableFuture;
import com.google.common.util.concurrent.Uninterruptibles;
import com.pf.common.collect.Preconditions;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.concurrent.NamedThreadFactory;
import com.pf.common.guava.FutureUtils;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class MultiPartTaskManager {
    private static final String TAG = "MultiPartTaskManager";

    /**
     * Shared by every manager for length probes and for the step that reacts to the probed length;
     * idle threads are released after one minute.
     */
    private static final Executor lengthExecutor = new ThreadPoolExecutor(
            0,
            4,
            1,
            TimeUnit.MINUTES,
            new LinkedBlockingQueue<Runnable>(),
            NamedThreadFactory.withName("RETRIEVE_LENGTH_EXECUTOR")
    );

    /**
     * Runs every part task; its task-queue object is also the lock for the task lists, progress
     * reads and pool-size changes.
     */
    private final TaskExecutor executor;
    private final URI downloadUri;
    private final File downloadTarget;
    private final int maxParts;
    /**
     * Expected size in bytes; zero or less makes start() probe the length over HTTP first.
     */
    private final int fileSize;
    /**
     * Smallest preferred part size in bytes, used by calculatePartCount to use fewer parts for
     * small files.
     */
    private final long minPartSize;
    /**
     * Set with null when a part's download() hook runs, so a caller can learn that downloading
     * began; may be null.
     */
    private final SettableFuture<Void> completionFuture;
    private final int retryCount;
    /**
     * Every task that counts toward progress and that ResultCallable cancels; retries replace
     * failed entries here.
     */
    private final List<Task> tasks = new ArrayList<>();
    /**
     * Part tasks reported in DownloadResult.parts, in report order.
     */
    private final List<DownloadTask> downloadTasks = new ArrayList<>();
    /**
     * Runs each RetryingTaskRunner round, which starts its batch and registers the callback that
     * handles the results.
     */
    private final ExecutorService retryExecutor = new ThreadPoolExecutor(
            0,
            4,
            1,
            TimeUnit.MINUTES,
            new LinkedBlockingQueue<Runnable>(),
            NamedThreadFactory.withName("attemptDownloadExecutor")
    );
    private final Object tag;
    private final Priority priority;
    /**
     * Built in start() and used as the base for every part and retry task; null before start().
     */
    private Task.TaskBuilder taskTemplate;
    /**
     * 0: none
     * 1: started
     */
    private int status = 0;

    MultiPartTaskManager(MultiPartTaskBuilder builder) {
        this.executor = Preconditions.checkNotNull(builder.executor, "executor == null");
        this.downloadUri = Preconditions.checkNotNull(builder.uri, "downloadUri == null");
        this.downloadTarget = Preconditions.checkNotNull(builder.file, "downloadTarget == null");
        this.maxParts = builder.partCount;
        this.fileSize = builder.fileSize;
        this.minPartSize = builder.partSize;
        this.tag = builder.tag;
        this.priority = builder.priority;
        this.completionFuture = builder.partStartListener;
        this.retryCount = builder.retryCount;
    }

    /**
     * Uses maxParts when each part would be at least minPartSize, otherwise about one part per
     * minPartSize, rounded half up and never below one. With maxParts 4 and minPartSize 1,000,000:
     * 10,000,000 bytes gives 4; 2,500,000 bytes gives 625,000 per part, so round(2.5) = 3; 400,000
     * bytes rounds to 0 and becomes 1.
     */
    private static int calculatePartCount(int fileSize, int maxParts, long minPartSize) {
        if (fileSize <= 0)
            return 1;

        int parts;

        if ((double) fileSize / maxParts >= minPartSize)
            parts = maxParts;
        else {
            parts = (int) Math.round((double) fileSize / (double) minPartSize);

            if (0 == parts)
                parts = 1;
        }
        return parts;
    }

    /**
     * Aborts the part at {@code index} when the first part has already downloaded past it.
     */
    private static void checkPartDownloaded(DownloadTask task, int fileSize, int partCount, int index) {
        try {
            long checpointNanos = System.nanoTime();


            // The first task's progress is mapped to a part index for this size and count; the
            // finished abort makes Task.run complete this part with the target file without
            // downloading it.
            long reachedIndex = task.getDownloadedPartIndex(fileSize, partCount);

            if (reachedIndex >= index) {
                Log.debug(TAG, "Pass the downloaded part. index=" + index);

                throw DownloadTask.finishedException();
            }
        } catch (IndexOutOfBoundsException e) {
            Log.debug(TAG, "First part already download to the end. index=" + index, e);

            throw DownloadTask.finishedException();
        }
    }

    private void completeFuture() {
        // Any part may call this; SettableFuture keeps only the first value, so later calls change
        // nothing.
        if (null != completionFuture) {
            completionFuture.set(null);
        }
    }

    private void addTask(Task task) {
        // Every list change here shares the executor's task-queue lock with executeTasks,
        // adjustPoolSize and getProgress.
        synchronized (executor.getTaskQueue()) {
            tasks.add(task);
        }
    }

    private void addDownloadTask(DownloadTask task) {
        synchronized (executor.getTaskQueue()) {
            downloadTasks.add(task);
        }
    }

    private void removeTask(Task task) {
        synchronized (executor.getTaskQueue()) {
            // A missing task is only logged, so removing a task twice does no harm.
            if (!tasks.remove(task)) {
                Log.debug(TAG, "NOT FOUND:" + task);
            }
        }
    }

    private void removeDownloadTask(Task task) {
        synchronized (executor.getTaskQueue()) {
            if (!downloadTasks.remove(task)) {
                Log.debug(TAG, "NOT FOUND:" + task);
            }
        }
    }

    private void executeTasks(List<Task> tasks, boolean isFirstAttempt) {
        Log.debug(TAG, "task count:" + tasks.size());
        // Holding the queue lock enqueues the whole batch as one step relative to other holders of
        // that lock.
        synchronized (executor.getTaskQueue()) {
            for (Task task : tasks) {
                executor.execute(task);
            }

            // The key the tasks carry: without a tag, the manager itself (see start()).
            if (isFirstAttempt) {
                // Retry rounds from RetryingTaskRunner pass false and skip this call.
                executor.refreshKey(tag != null ? tag : this);
            }
        }
    }

    private ListenableFuture<DownloadResult> downloadInParts() {
        Log.debug(TAG, "File size=" + fileSize);

        final int partCount = calculatePartCount(fileSize, maxParts, minPartSize);
        final ListenableFuture<DownloadResult> future;

        // A single task with no assignPart call, so it downloads the whole file.
        if (partCount == 1) {
            DownloadTask partTask = new DownloadTask(taskTemplate, 1) {
                @Override
                void download() throws Exception {
                    completeFuture();
                }
            };
            addTask(partTask);
            addDownloadTask(partTask);
            // A copy is passed because RetryingTaskRunner matches results to tasks by position,
            // while retries remove and append entries in the live list.
            future = submitTasks(new ArrayList<Task>(tasks));

        } else {
            for (int i = 0; i < partCount; i++) {
                final int index = i;
                DownloadTask partTask = new DownloadTask(taskTemplate, 1) {
                    @Override
                    void download() throws Exception {
                        completeFuture();
                        // Each part gets its index, the file size and the part count before
                        // Task.run calls downloadTo.
                        assignPart(index, fileSize, partCount);
                    }
                };
                addTask(partTask);
                addDownloadTask(partTask);
            }
            future = submitTasks(new ArrayList<Task>(tasks));
        }
        return future;
    }

    private ListenableFuture<DownloadResult> downloadWithLengthProbe() {
        // The first part is created now; the remaining parts are created once the file length is known.
        final DownloadTask lengthTask = new DownloadTask(taskTemplate, 2) {
            @Override
            void download() throws Exception {
                completeFuture();
            }
        };
        // Added to tasks but not yet to downloadTasks, so its place in the report order can be set
        // once the other parts exist.
        addTask(lengthTask);

        final long checkPointNanos = System.nanoTime();

        // The continuation runs on lengthExecutor once probeFileLength completes; that future
        // never fails, because a failed probe yields 0.
        return Futures.transformAsync(probeFileLength(),
                new AsyncFunction<Integer, DownloadResult>() {
                    @Override
                    public ListenableFuture<DownloadResult> apply(final Integer fileSize) throws Exception {

                        final ListenableFuture<DownloadResult> future;

                        // A zero or negative length, from a failed probe or an unknown
                        // Content-Length, falls back to the single whole-file task already in
                        // tasks.
                        if (fileSize <= 0) {
                            Log.error(TAG, "Invalid file length:" + fileSize);
                            future = submitAndCollect(tasks);
                        } else {
                            Log.debug(TAG, "File size=" + fileSize);

                            final int partCount = calculatePartCount(fileSize, maxParts, minPartSize);

                            // Index 0 is covered by lengthTask, which downloads from the start, so
                            // only parts partCount-1 down to 1 are created, each first checking
                            // whether lengthTask has already reached its range.
                            for (int i = partCount - 1; i > 0; i--) {
                                final int index = i;
                                DownloadTask partTask = new DownloadTask(taskTemplate, 2) {
                                    @Override
                                    void download() throws Exception {
                                        completeFuture();
                                        checkPartDownloaded(lengthTask, fileSize, partCount, index);
                                        assignPart(index, fileSize, partCount);
                                    }
                                };
                                addTask(partTask);
                                addDownloadTask(partTask);
                            }

                            addDownloadTask(lengthTask);
                            // With 4 parts, downloadTasks is [3, 2, 1, lengthTask] before reversal
                            // and [lengthTask, 1, 2, 3] after, so report index matches part index;
                            // tasks stays [lengthTask, 3, 2, 1].
                            Collections.reverse(downloadTasks);

                            // Tasks start directly here instead of through RetryingTaskRunner, so
                            // no part is retried on this path.
                            future = submitAndCollect(tasks);
                        }
                        return future;
                    }
                },
                lengthExecutor
        );
    }


    private ListenableFuture<DownloadResult> submitTasks(List<Task> tasks) {
        Log.debug(TAG, "task count:" + tasks.size());
        SettableFuture<File> waitAll = SettableFuture.create();
        // waitAll is completed by the retry rounds; when it finishes, ResultCallable runs on the
        // main thread and the returned future carries its outcome.
        retryExecutor.submit(new RetryingTaskRunner(tasks, waitAll, true));
        ListenableFutureTask resultFuture = ListenableFutureTask.create(new ResultCallable(waitAll));
        waitAll.addListener(resultFuture, CallingThread.MAIN);
        return resultFuture;
    }

    private ListenableFuture<DownloadResult> submitAndCollect(List<Task> tasks) {
        long checkPointNanos = System.nanoTime();
        executeTasks(tasks, true);
        // allAsList fails as soon as any task fails and succeeds only when all succeed.
        final ListenableFuture<List<File>> waitAll = Futures.allAsList(tasks);
        ListenableFutureTask resultFuture = ListenableFutureTask.create(new ResultCallable(waitAll));
        waitAll.addListener(resultFuture, CallingThread.MAIN);
        return resultFuture;
    }

    @MainThread
    public ListenableFuture<DownloadResult> start() {
        // A manager runs once; a second call throws.
        if (status != 0)
            throw new IllegalStateException("current status is" + status);

        status = 1;

        taskTemplate = new Task.TaskBuilder(downloadUri, downloadTarget)
                .setKey(tag != null ? tag : this)
                .setPriority(priority);

        // A known size splits at once; otherwise the length is probed first.
        return fileSize > 0 ? downloadInParts() : downloadWithLengthProbe();
    }

    private ListenableFuture<Integer> probeFileLength() {
        ListenableFuture<Integer> future;

        if (fileSize > 0) {
            future = Futures.immediateFuture(fileSize);
        } else {
            final SettableFuture<Integer> lengthFuture = SettableFuture.create();
            future = lengthFuture;

            ListenableFutureTask probeFuture = ListenableFutureTask.create(createLengthProbe(downloadUri));

            FutureUtils.addCallbackOn(probeFuture, new FutureCallback<Integer>() {
                @Override
                public void onSuccess(Integer fileLength) {
                    complete(fileLength);
                }

                public void complete(Integer fileLength) {
                    lengthFuture.set(fileLength);
                }

                @Override
                public void onFailure(@NonNull Throwable t) {
                    // Failure becomes length 0, which downloadWithLengthProbe treats as unknown
                    // and answers with one whole-file task.
                    lengthFuture.set(0);
                }
            }, CallingThread.ANY);

            lengthExecutor.execute(probeFuture);
        }
        return future;
    }

    @VisibleForTesting
    static Callable<Integer> createLengthProbe(URI uri) {
        return new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return probeLength();
            }

            public Integer probeLength() throws Exception {
                // Two attempts whose failures are reported to Config, then a third whose exception
                // reaches the caller, for at most three requests; the timeout is read again before
                // each attempt, after onConnectFailed has seen the previous one.
                for (int i = 0; i < 2; i++) {
                    final int requestTimeout = Config.INSTANCE.getConnectTimeout();
                    try {
                        return requestLength(requestTimeout);
                    } catch (Throwable e) {
                        Config.INSTANCE.onConnectFailed(requestTimeout);
                    }
                }
                return requestLength(Config.INSTANCE.getConnectTimeout());
            }

            private int requestLength(int requestTimeout) throws Exception {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) uri.toURL().openConnection();

                    // HEAD with an open Range asks for headers only; supportsByteRange checks the
                    // response before its length is used.
                    connection.setRequestMethod("HEAD");
                    connection.setRequestProperty("User-Agent", "Mozilla/5.0");
                    connection.setRequestProperty("Range", "bytes=0-");

                    // A timeout of zero or less leaves the connection's own defaults.
                    if (requestTimeout > 0) {
                        connection.setConnectTimeout(requestTimeout);
                        connection.setReadTimeout(requestTimeout);
                    }

                    if (!DownloadTask.supportsByteRange(connection)) {
                        throw new UnsupportedOperationException(
                                "Server doesn't support byte range access. uri=" + uri);
                    }

                    // getContentLength gives -1 when the length is unknown, which the caller
                    // treats as invalid.
                    final int contentLength = connection.getContentLength();

                    connection.disconnect();
                    return contentLength;
                } catch (Throwable e) {
                    // The connection is closed on failure too, including after the byte-range
                    // check throws, before the error is rethrown.
                    if (null != connection)
                        connection.disconnect();
                    throw e;
                }
            }
        };
    }

    private void adjustPoolSize() {
        if (!Config.INSTANCE.shouldReducePoolSize())
            return;

        synchronized (executor.getTaskQueue()) {
            int currentPoolSize = executor.getCorePoolSize();
            // Halves the pool but never below 1: 8 becomes 4, while 1 gives 0, is raised to 1,
            // equals the current size and so nothing is set.
            int newPoolSize = currentPoolSize / 2 <= 0 ? 1 : currentPoolSize / 2;

            if (currentPoolSize != newPoolSize) {
                Log.debug(TAG, "newPoolSize:" + newPoolSize);
                executor.setCorePoolSize(newPoolSize);
                executor.setMaximumPoolSize(newPoolSize);
            }
        }
    }

    @MainThread
    @FloatRange(from = 0.0, to = 1.0)
    public double getProgress() {
        if (tasks.isEmpty()) {
            return 0.0;
        }

        synchronized (executor.getTaskQueue()) {
            double sum = 0;
            for (Task task : tasks) {
                sum += task.getProgress();
            }
            // Plain mean over the tasks list: four tasks at 1.0, 1.0, 0.5 and 0.0 give 0.625. A
            // retried part counts through its replacement task.
            return sum / tasks.size();
        }
    }

    /**
     * One round of running a batch; a round with failures schedules a new runner for just the
     * retried tasks, all sharing one completer, until every task succeeds or one exceeds
     * retryCount.
     */
    private final class RetryingTaskRunner implements Callable<Void> {
        private final List<Task> tasks;
        private final SettableFuture<File> completer;
        private final boolean firstAttempt;

        RetryingTaskRunner(List<Task> tasks, SettableFuture<File> completer, boolean firstAttempt) {
            this.tasks = tasks;
            this.completer = completer;
            this.firstAttempt = firstAttempt;
        }

        @Override
        public Void call() throws Exception {

            // Built before the tasks start; successfulAsList yields null for a task that fails or
            // is cancelled instead of failing as a whole, and keeps input order, so failures can
            // be found by position.
            final ListenableFuture<List<File>> waitAllFuture = Futures.successfulAsList(tasks);
            executeTasks(tasks, firstAttempt);

            FutureUtils.addCallbackOn(
                    waitAllFuture,
                    new FutureCallback<List<File>>() {
                        @Override
                        public void onSuccess(@Nullable List<File> result) {
                            handleResults(result);
                        }

                        public void handleResults(@NonNull List<File> result) {
                            Log.debug(TAG, "Result list size:" + result.size());
                            final List<Task> retryTasks = new ArrayList<>();

                            for (int i = 0; i < result.size(); i++) {
                                final File file = result.get(i);

                                if (null != file) {
                                    continue;
                                }

                                final Task failedTask = tasks.get(i);

                                // A task is attempt getIndex(), from 1, and is retried while that
                                // is at most retryCount. After that the whole download fails.
                                if (failedTask.getIndex() <= retryCount) {
                                    removeTask(failedTask);
                                    removeDownloadTask(failedTask);
                                    final DownloadTask retryTask = DownloadTask.createRetryTask(failedTask, taskTemplate);
                                    retryTasks.add(retryTask);
                                    addTask(retryTask);
                                    addDownloadTask(retryTask);
                                } else {
                                    Log.debug(TAG, "Exceed max retry!");
                                    // The first task past its limit fails the whole download and
                                    // ends handling of this round; later entries in the list are
                                    // not looked at.
                                    completer.setException(new RuntimeException("exceed max retry"));
                                    return;
                                }
                            }

                            if (!CollectionUtils.isNullOrEmpty(retryTasks)) {
                                // The shared executor may be shrunk before each retry round.
                                adjustPoolSize();
                                Log.debug(TAG, "Submit retryTasks:" + retryTasks);
                                retryExecutor.submit(new RetryingTaskRunner(retryTasks, completer, false));
                            } else {
                                Log.debug(TAG, "All part success:" + result.get(0));
                                // Every task completes with the same target file, so the first
                                // entry stands for all.
                                completer.set(result.get(0));
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Throwable t) {
                            Log.debug(TAG, "onFailure:" + t);
                            completer.setException(t);
                        }
                    },
                    CallingThread.MAIN);
            return null;
        }
    }


    /**
     * Snapshot of one DownloadTask's stats together with how its future ended.
     */
    public static final class PartReport {
        public final int index;
        public final int start;
        public final long offset;
        public final long position;
        public final long elapsedNanos;
        public final int attempts;
        public final String name;
        public final long elapsed;
        public final List<Integer> sizes;
        public final List<Integer> offsets;
        public final Throwable error;

        PartReport(int index, DownloadTask task) {
            this.index = index;
            DownloadTask.PartStats result = task.getStats();
            this.start = result.start;
            this.offset = result.offset;
            // position is set equal to offset.
            this.position = this.offset;
            this.elapsedNanos = result.elapsedNanos;
            this.attempts = result.attempts;
            this.name = result.name;
            this.elapsed = result.elapsed;
            this.sizes = result.sizes;
            this.offsets = result.offsets;

            Throwable error = null;
            try {
                // ResultCallable cancels unfinished tasks before reports are built, so this wait
                // returns at once: a cancelled task records its CancellationException as the
                // error, a failed one its cause.
                Uninterruptibles.getUninterruptibly(task);
            } catch (ExecutionException e) {
                error = e.getCause();
            } catch (Throwable e) {
                error = e;
            }

            this.error = error;
        }
    }

    public static class DownloadResult {
        public final URI uri;
        public final File file;
        public final boolean partial;
        public final List<PartReport> parts;

        public static DownloadResult createWithFile(URI uri, File file, List<PartReport> parts) {
            return new DownloadResult(uri, file, parts);
        }

        public static DownloadResult createWithoutFile(URI uri, List<PartReport> parts) {
            return new DownloadResult(uri, null, parts);
        }

        private DownloadResult(URI uri, @Nullable File file, List<PartReport> parts) {
            this.uri = uri;
            this.file = file;
            this.parts = parts;
            // partial is true only with a file and at least one part report; a download that ran
            // as the lone probe-path task leaves downloadTasks empty, so its result is not
            // partial.
            this.partial = file != null && !CollectionUtils.isNullOrEmpty(parts);
        }
    }

    /**
     * Runs on the main thread as the listener of the overall wait, turning its outcome into a
     * DownloadResult or a DownloadErrorException with per-part reports.
     */
    private final class ResultCallable implements Callable<DownloadResult> {
        private final Future downloadFuture;

        private ResultCallable(Future downloadFuture) {
            this.downloadFuture = downloadFuture;
        }

        @Override
        public DownloadResult call() throws Exception {
            // Finished tasks are unaffected by cancel; unfinished ones end cancelled, which keeps
            // the waits inside PartReport from blocking.
            for (ListenableFuture future : tasks) {
                future.cancel(false);
            }

            try {
                // Already done here, since this runs as the wait's listener.
                Uninterruptibles.getUninterruptibly(downloadFuture);
                return DownloadResult.createWithFile(downloadUri, downloadTarget, collectReports());
            } catch (ExecutionException e) {
                Log.error(TAG, "start", e.getCause());
                // On failure the target file is deleted before the error is thrown.
                downloadTarget.delete();
                throw new DownloadErrorException(e.getCause(), downloadUri, collectReports());
            } catch (Throwable e) {
                Log.error(TAG, "start", e);
                downloadTarget.delete();
                throw new DownloadErrorException(e, downloadUri, collectReports());
            }
        }

        private List<PartReport> collectReports() {
            final List<PartReport> reports = new ArrayList<>();

            int index = 0;
            // Report index is the position in downloadTasks, which on the probe path matches the
            // part index.
            for (DownloadTask task : downloadTasks) {
                reports.add(new PartReport(index++, task));
            }
            return reports;
        }
    }

    public static final class DownloadErrorException extends RuntimeException {
        public final DownloadResult report;

        public DownloadErrorException(Throwable cause, URI uri, Collection<PartReport> reports) {
            super(TAG, cause);
            // The report has no file and an immutable copy of the reports, so it is never partial.
            this.report = DownloadResult.createWithoutFile(uri, ImmutableList.copyOf(reports));
        }
    }
}
