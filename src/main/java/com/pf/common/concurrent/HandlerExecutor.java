/*
 * Adapts an Android Handler to ScheduledExecutorService. Both execute and the two schedule forms
 * end in postDelayed, which posts onto the handler's looper thread and throws if the handler
 * refuses the post. Scheduled work is first turned into the task from newTaskFor and then returned
 * inside DelayedHandlerFuture, which forwards completion and cancellation to that task. getMain
 * lazily builds one shared instance bound to the main looper.
 */
package com.pf.common.concurrent;

import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.pf.common.collect.Preconditions;

import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.Callable;
import java.util.concurrent.Delayed;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * ScheduledExecutorService executing on a Handler. Periodic scheduling, shutdown(),
 * shutdownNow() and awaitTermination(long, TimeUnit) are not supported.
 */
public class HandlerExecutor extends AbstractExecutorService implements ScheduledExecutorService
{
    /**
     * All posting goes through this handler, so every task runs on its looper's thread, in the
     * order the looper delivers them.
     */
    protected final Handler handler;

    public HandlerExecutor(@NonNull Looper looper) {
        this(new Handler(Preconditions.checkNotNull(looper, "looper == null")));
    }

    public HandlerExecutor(@NonNull Handler handler) {
        this.handler = Preconditions.checkNotNull(handler, "handler == null");
    }

    /**
     * The holder class is initialized on the first call, so the main instance is created lazily,
     * and JVM class initialization guarantees only one is made.
     */
    public static HandlerExecutor getMain() {
        return MainExecutorHolder.INSTANCE;
    }

    @Override
    public final void execute(@NonNull Runnable command) {
        Preconditions.checkNotNull(command, "command == null");
        // A zero delay queues the command behind messages already waiting on the looper rather
        // than running it inline.
        postDelayed(command, 0L);
    }

    @Override
    @NonNull
    public ScheduledFuture<?> schedule(@NonNull Runnable command, long delay, @NonNull TimeUnit unit) {
        return scheduleFuture(newTaskFor(command, null), delay, unit);
    }

    @Override
    @NonNull
    public <V> ScheduledFuture<V> schedule(@NonNull Callable<V> callable, long delay, @NonNull TimeUnit unit) {
        return scheduleFuture(newTaskFor(callable), delay, unit);
    }

    private <V> ScheduledFuture<V> scheduleFuture(@NonNull RunnableFuture<V> task, long delay, @NonNull TimeUnit unit) {

        // The delay is truncated to whole milliseconds, so for example 500 microseconds becomes 0
        // ms and the task runs on the looper's next turn.
        postDelayed(task, unit.toMillis(delay));
        // Cancelling the returned future leaves the post on the handler, but a cancelled
        // FutureTask does nothing when its run is later called.
        return new DelayedHandlerFuture<>(task, delay, unit);
    }

    @Override
    @NonNull
    public ScheduledFuture<?> scheduleAtFixedRate(@NonNull Runnable command, long initialDelay, long period, @NonNull TimeUnit unit) {
        throw new UnsupportedOperationException();
    }

    @Override
    @NonNull
    public ScheduledFuture<?> scheduleWithFixedDelay(@NonNull Runnable command, long initialDelay, long delay, @NonNull TimeUnit unit) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void shutdown() {
        throw new UnsupportedOperationException();
    }

    @NonNull
    @Override
    public List<Runnable> shutdownNow() {
        throw new UnsupportedOperationException();
    }

    /**
     * No shutdown is supported, so the executor never reports itself as shut down or terminated.
     */
    @Override
    public boolean isShutdown() {
        return false;
    }

    @Override
    public boolean isTerminated() {
        return false;
    }

    @Override
    public boolean awaitTermination(long timeout, @NonNull TimeUnit unit) throws InterruptedException {
        throw new UnsupportedOperationException();
    }

    /**
     * Every submission path funnels through here, so wrapRunnable applies to plain and scheduled
     * work alike, and a refused post raises IllegalStateException instead of silently dropping the
     * task.
     */
    protected void postDelayed(Runnable runnable, long delayMillis) {
        if(!handler.postDelayed(wrapRunnable(runnable), delayMillis)) {
            throw new IllegalStateException();
        }
    }

    protected Runnable wrapRunnable(Runnable runnable) {
        // Hook for subclasses to wrap each posted task.
        return runnable;
    }

    /**
     * Future view of a posted task that also reports the delay it was scheduled with, so callers
     * can order futures by delay.
     */
    private static class DelayedHandlerFuture<V> implements ScheduledFuture<V>
    {
        private final Future<V> future;
        private final long delayNanos;

        private DelayedHandlerFuture(Future<V> future, long delay, @NonNull TimeUnit unit) {
            this.future = Preconditions.checkNotNull(future);
            this.delayNanos = unit.toNanos(delay);
        }

        @Override
        public boolean cancel(boolean mayInterruptIfRunning) {
            return future.cancel(mayInterruptIfRunning);
        }

        @Override
        public boolean isCancelled() {
            return future.isCancelled();
        }

        @Override
        public boolean isDone() {
            return future.isDone();
        }

        @Override
        public V get() throws InterruptedException, ExecutionException {
            return future.get();
        }

        @Override
        public V get(long timeout, @NonNull TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
            return future.get(timeout, unit);
        }

        @Override
        public long getDelay(@NonNull TimeUnit unit) {
            // Returns the delay given at scheduling, converted to the unit; the value does not
            // count down as time passes.
            return unit.convert(delayNanos, TimeUnit.NANOSECONDS);
        }

        @Override
        public int compareTo(@NonNull Delayed y) {
            return compareDelays((Delayed) y);
        }

        /**
         * Orders by delay in nanoseconds: a 5 ms future compared with a 10 ms one gives -1, two 10
         * ms futures give 0.
         */
        public int compareDelays(@NonNull Delayed another) {

            int result;

            if(another == this) {
                result = 0;
            } else {
                long diff = another.getDelay(TimeUnit.NANOSECONDS);

                if (delayNanos < diff) {
                    result = -1;
                } else if (delayNanos > diff) {
                    result = 1;
                } else {
                    result = 0;
                }
            }

            return result;
        }
    }

    private static final class MainExecutorHolder
    {
        static final HandlerExecutor INSTANCE = new HandlerExecutor(Looper.getMainLooper());
    }
}
