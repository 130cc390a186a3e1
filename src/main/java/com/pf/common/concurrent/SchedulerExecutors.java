/*
 * Pairs an Executor with an Rx Scheduler so the same work target can be driven from plain
 * executors, Guava futures or Rx. Each subclass layer adds one view: GuavaServiceExecutor adds a
 * ListeningExecutorService over the executor, and HandlerSchedulerExecutor builds both the
 * executor and the scheduler from one Handler, so both post to that handler's thread. The create
 * methods start a dedicated HandlerThread and return such a pair bound to it.
 */
package com.pf.common.concurrent;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.support.annotation.Nullable;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.pf.common.android.SafeHandler;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

import rx.Scheduler;
import rx.android.schedulers.HandlerScheduler;
import rx.schedulers.Schedulers;

public class SchedulerExecutors
{
    private final Executor executor;
    private final Scheduler scheduler;

    public static HandlerSchedulerExecutor create(String name)
    {
        return createWithCallback(name, Process.THREAD_PRIORITY_DEFAULT, null);
    }

    public static HandlerSchedulerExecutor createWithCallback(
        String threadName,
        int priority, // Process.THREAD_PRIORITY_DEFAULT or something
        @Nullable Handler.Callback callback
    )
    {
        HandlerThread thread = new HandlerThread(threadName, priority);
        // The thread must be started before getLooper, which waits until the new thread has
        // prepared its looper.
        thread.start();

        // The callback, when not null, is handed to the handler together with the new thread's
        // looper.
        return new PrivateHandlerExecutor(new SafeHandler(thread.getLooper(), callback));
    }

    private SchedulerExecutors(Executor executor, @Nullable Scheduler scheduler)
    {
        this.executor = executor;

        // Without an explicit scheduler, an Rx scheduler is derived from the executor, so both
        // dispatch through the same executor.
        this.scheduler = scheduler == null ? Schedulers.from(executor) : scheduler;
    }

    public static class ScheduledServiceExecutor extends GuavaServiceExecutor
    {
        private ScheduledServiceExecutor(ScheduledExecutorService executor, Scheduler scheduler)
        {
            super(executor, scheduler);
        }
    }

    public static class GuavaServiceExecutor extends SchedulerExecutors
    {
        final ListeningExecutorService guavaExecutor;

        private GuavaServiceExecutor(ExecutorService executor, Scheduler scheduler)
        {
            super(executor, scheduler);

            // The decorator submits through the same executor, so Guava futures run on the same
            // thread as plain execute calls.
            guavaExecutor = MoreExecutors.listeningDecorator(executor);
        }
    }

    public static class HandlerSchedulerExecutor extends ScheduledServiceExecutor
    {
        final Handler handler;

        public Handler getHandler()
        {
            return handler;
        }

        private HandlerSchedulerExecutor(Handler handler)
        {
            // The executor and the scheduler share one handler, so work from either path runs on
            // one thread in posting order.
            super(new HandlerExecutor(handler), HandlerScheduler.from(handler));

            this.handler = handler;
        }
    }

    private static class PrivateHandlerExecutor extends HandlerSchedulerExecutor
    {

        private PrivateHandlerExecutor(Handler handler)
        {
            super(handler);
        }
    }
}
