/*
 * Base for a prioritised Runnable whose outcome lands in its own SettableFuture, with cooperative
 * pause and cancel. doWork calls checkAborted regularly, and it throws once the future is
 * cancelled or a pause is requested. A pause leaves the future unset and marks the task aborted,
 * so the executor can requeue it and call resume. Any other throwable, including the abort after a
 * cancel, fails the future.
 */
package com.pf.common.network;

import com.google.common.util.concurrent.SettableFuture;
import com.google.common.util.concurrent.ListenableFuture;
import com.pf.common.collect.Preconditions;

abstract class NetworkTask<Result> implements Runnable {
    private volatile boolean paused;
    private volatile boolean aborted;
    private final NetworkTaskManager.TaskPriority priority;
    private final SettableFuture<Result> future = SettableFuture.create();
    private final long startNanos = System.nanoTime();

    final static class AbortByDoneException extends AbortException {
    }

    private static class AbortException extends RuntimeException {}

    final static class AbortByPausedException extends AbortException{

    }

    NetworkTask(final NetworkTaskManager.TaskPriority priority) {
        this.priority = Preconditions.checkNotNull(priority, "priority must not be null");
    }

    @Override
    public final void run() {
        try {
            checkAborted();
            // Checking before doWork means a task paused or cancelled while queued never starts
            // its work.
            this.future.set(doWork());
        }
        catch (final AbortByPausedException e) {
            // The future stays unset, so the task can run again after the executor requeues it and
            // calls resume.
            this.aborted = true;
        }
        catch (final Throwable th) {
            // This includes AbortByDoneException; a future that was already cancelled stays
            // cancelled.
            this.future.setException(th);
        }
    }

    protected abstract Result doWork();

    final NetworkTaskManager.TaskPriority getPriority() {
        return priority;
    }

    public final ListenableFuture<Result> getFuture() {
        return this.future;
    }

    /**
     * Cancel is checked before pause, so a task that is both is treated as done and is not
     * requeued.
     */
    void checkAborted() {
        if (this.future.isCancelled()) {
            throw new AbortByDoneException();
        }

        if (paused) {
            throw new AbortByPausedException();
        }
    }

    final void pause() {
        this.paused = true;
    }

    final boolean isAborted() {
        return this.aborted;
    }

    /**
     * Clears both flags; the executor calls it after putting a paused task back on its queue.
     */
    void resume() {
        this.paused = false;
        this.aborted = false;
    }

    final long getStartNanos() {
        return startNanos;
    }
}
