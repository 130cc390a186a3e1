/*
 * Runs download tasks on a fixed pool whose core and maximum thread counts are both the given
 * count, using a TaskQueue as its work queue. It records every task currently running on a worker
 * in an identity set. Under the queue's monitor, it passes that set to the queue's key methods, so
 * paused, resumed and cancelled tasks are found whether they are waiting or running. Every
 * Runnable is cast to Task after it runs, and only execute() accepts work, since the submit-style
 * wrapping is refused.
 */
package com.pf.common.downloader;

import android.support.annotation.NonNull;

import com.pf.common.collect.Preconditions;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

final class TaskExecutor extends ThreadPoolExecutor {
    private TaskExecutor(
        final int corePoolSize,
        @NonNull final TaskQueue taskQueue,
        final ThreadFactory threadFactory) {
        // Core equals maximum, so the pool never grows past corePoolSize threads; with the
        // unbounded TaskQueue, extra work waits in the queue.
        super(
            corePoolSize,
            corePoolSize,
            0,
            TimeUnit.MILLISECONDS,
            taskQueue,
            threadFactory);
        this.taskQueue = taskQueue;
    }

    static TaskExecutor create(
        final int corePoolSize,
        final ThreadFactory threadFactory) {
        return new TaskExecutor(corePoolSize, new TaskQueue(corePoolSize), threadFactory);
    }

    /**
     * Returns the executor's own TaskQueue rather than a copy, so callers see the same two-part
     * queue.
     */
    @NonNull
    @Override
    public BlockingQueue getQueue() {
        return getTaskQueue();
    }

    /**
     * AbstractExecutorService builds the futures for submit and invokeAll through newTaskFor, so
     * those calls throw here; only execute() with a Task gets through.
     */
    @Override
    protected <T> RunnableFuture<T> newTaskFor(final Callable<T> callable) {
        throw new UnsupportedOperationException();
    }

    @Override
    protected <T> RunnableFuture<T> newTaskFor(final Runnable runnable, final T value) {
        throw new UnsupportedOperationException();
    }

    @NonNull
    public TaskQueue getTaskQueue() {
        return taskQueue;
    }

    @Override
    protected void beforeExecute(final Thread thread, final Runnable runnable) {
        // Taking the queue's monitor makes this task visible as running to a concurrent
        // activateKey or cancelKey as soon as it leaves the queue.
        synchronized (taskQueue) {
            runningTasks.add(runnable);
        }
        super.beforeExecute(thread, runnable);
    }

    @Override
    protected void afterExecute(final Runnable runnable, final Throwable throwable) {
        super.afterExecute(runnable, throwable);
        synchronized (taskQueue) {
            runningTasks.remove(runnable);

            // A task that stopped because it was paused goes back through add(), which puts it in
            // the priority side; a later activation of its key moves it forward again.
            final Task task = (Task)runnable;
            if (task.isPauseAcknowledged()) {
                taskQueue.add(task);
            }
        }
    }

    /**
     * TaskQueue.refreshKey ignores any key that is not the current one.
     */
    void refreshKey(@NonNull final Object key) {
        synchronized (taskQueue) {
            taskQueue.refreshKey(key, runningTasks);
        }
    }

    /**
     * Pauses all tasks with a key not equal to {@code key},
     * and resume all tasks with the key equal to {@code key}.
     */
    void activateKey(@NonNull final Object key) {
        synchronized (taskQueue) {
            taskQueue.activateKey(key, runningTasks);
        }
    }

    /**
     * Cancels tasks with a key equal to {@code key}.
     *
     * @return the tasks that were not completed
     */
    Collection<Runnable> cancelKey(@NonNull final Object key) {
        synchronized (taskQueue) {
            Preconditions.checkNotNull(key, "key == null");
            return taskQueue.cancelKey(key, runningTasks);
        }
    }

    /**
     * Resubmit the task given. Use the output from {@link #cancelKey(Object)}.
     */
    void resubmit(final Collection<Runnable> unfinishedTasks) {
        // execute() either starts a worker or offers the task to TaskQueue, which re-enters the
        // monitor already held here, so the whole batch goes in without a key change interleaving.
        synchronized (taskQueue) {
            for (final Runnable unfinishedTask : unfinishedTasks) {
                execute(unfinishedTask);
            }
        }
    }

    /**
     * Uses identity, so two distinct tasks that are equal() are both tracked, and afterExecute
     * removes exactly the instance that ran.
     */
    private final Set<Runnable> runningTasks = Collections.newSetFromMap(new IdentityHashMap<Runnable, Boolean>());
    @NonNull
    private final TaskQueue taskQueue;
}
