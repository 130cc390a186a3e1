/*
 * Runs MultiPartDownloadTasks on a PriorityThreadPoolExecutor and hands back each task's own
 * future. The shorter constructors size the pool from the CPU count, keep idle threads alive for
 * 30 seconds and use thread priority 0. The full constructor takes all of these plus the options.
 * The executor ranks tasks with compareTo on TaskPriority, whose declaration order LOW, NORMAL,
 * HIGH sets the ranking.
 */
package com.pf.common.network;

import android.support.annotation.NonNull;

import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.collect.Preconditions;
import com.pf.common.concurrent.ThreadFactoryBuilder;

import java.io.File;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class NetworkTaskManager {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Example: 4 processors give 8 core and 8 maximum threads; with equal sizes the pool never
     * grows past its core.
     */
    private static final int CORE_POOL_SIZE = CPU_COUNT * 2;
    private static final int MAX_POOL_SIZE = CORE_POOL_SIZE;
    private static final TimeUnit KEEP_ALIVE_UNIT = TimeUnit.SECONDS;

    private static final DownloadOptions DEFAULT_OPTIONS = new DownloadOptions() {
    };

    private final PriorityThreadPoolExecutor executor;
    private final DownloadOptions options;

    private final TaskObserver observer = new TaskObserver() {
    };

    public NetworkTaskManager() {
        this(DEFAULT_OPTIONS);
    }

    public NetworkTaskManager(final DownloadOptions options) {
        this(options, 0);
    }

    public NetworkTaskManager(final DownloadOptions options, final int threadPriority) {
        // 30 with TimeUnit.SECONDS gives a 30-second keep-alive, despite the parameter's name.
        this(CORE_POOL_SIZE, MAX_POOL_SIZE, 30L, KEEP_ALIVE_UNIT, options, threadPriority);
    }

    //CHECKSTYLE IGNORE ParameterNumber FOR NEXT 1 LINE
    public NetworkTaskManager(final int corePoolSize, final int maxPoolSize, final long keepAliveTimeMills, final @NonNull TimeUnit unit, final @NonNull DownloadOptions options, final int threadPriority) {
        this.executor = PriorityThreadPoolExecutor.create(corePoolSize, maxPoolSize, keepAliveTimeMills, unit, createThreadFactory(threadPriority));
        this.options = Preconditions.checkNotNull(options);
    }

    private static ThreadFactory createThreadFactory(final int threadPriority) {
        String threadPoolName = NetworkTaskManager.class.getSimpleName();
        // Threads are named after this class and get the given priority.
        return new ThreadFactoryBuilder().setName(threadPoolName).setPriority(threadPriority).build();
    }

    public ListenableFuture<File> submit(final MultiPartDownloadTask task) {
        // The returned future is the task's own, so results, failures and cancellation all come
        // from NetworkTask.run and downloadFile.
        this.executor.execute(task);
        return task.getFuture();
    }

    /**
     * 優先度
     */
    public enum TaskPriority {
        /**
         * 低
         */
        LOW,
        /**
         * 中
         */
        NORMAL,
        /**
         * 高
         */
        HIGH;
    }

    public interface TaskObserver {
    }
}
