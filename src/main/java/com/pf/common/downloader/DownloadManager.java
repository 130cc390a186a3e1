package com.pf.common.downloader;

import android.support.annotation.IntRange;
import android.support.annotation.NonNull;

import com.pf.common.collect.Preconditions;

import java.util.Collection;
import java.util.concurrent.ThreadFactory;

/**
 * A manager for handling async download tasks using an internal {@link java.util.concurrent.ExecutorService}.
 * <p>
 * A download task is split into multiple parts and downloaded concurrently. The manager can be used to
 * pause and resume all current tasks with a given key.
 */
public final class DownloadManager {
    /**
     * partCount sets the fixed thread count of the shared executor and is passed to every builder.
     * It must be at least 1.
     */
    public DownloadManager(@IntRange(from = 1, to = Integer.MAX_VALUE) final int partCount,
                    final ThreadFactory threadFactory) {
        if (partCount < 1) {
            throw new IllegalArgumentException("partCount=" + partCount + " < 1");
        }
        this.executor = TaskExecutor.create(partCount, threadFactory);
        this.partCount = partCount;
    }

    @NonNull
    public MultiPartTaskBuilder newTaskBuilder() {
        // Every builder shares this manager's executor, so all tasks compete for the same
        // partCount threads.
        return new MultiPartTaskBuilder(this.executor, partCount);
    }

    /**
     * Pauses all tasks with a key not equal to {@code key},
     * and resume all tasks with the key equal to {@code key}.
     */
    public void activateKey(@NonNull final Object key) {
        executor.activateKey(Preconditions.checkNotNull(key, "key == null"));
    }

    /**
     * Cancels tasks with a key equal to {@code key}.
     *
     * @return the tasks that were not completed
     */
    public Collection<Runnable> cancelKey(@NonNull final Object key) {
        // A null key is rejected inside TaskExecutor.cancelKey.
        return executor.cancelKey(key);
    }

    /**
     * Resubmit the task given. Use the output from {@link #cancelKey(Object)}.
     */
    public void resubmit(final Collection<Runnable> unfinishedTasks) {
        // Tasks re-enter through execute and land in the queue's priority part until their key is
        // activated.
        executor.resubmit(unfinishedTasks);
    }

    private final TaskExecutor executor;
    private final int partCount;
}
