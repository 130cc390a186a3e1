/*
 * Builds ThreadFactory instances that can name threads with a numbered prefix and set an Android
 * process priority for each thread. The builder only records choices; build copies them into an
 * independent PriorityThreadFactory, so later builder changes do not affect factories already
 * built. The priority is applied by wrapping each runnable, because Process.setThreadPriority
 * affects the calling thread and must therefore run on the new thread itself.
 */
package com.pf.common.concurrent;

import android.os.Process;
import android.support.annotation.NonNull;

import com.pf.common.collect.Preconditions;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ThreadFactoryBuilder
{
    private String name;
    private int priority = Process.THREAD_PRIORITY_DEFAULT;

    /**
     * These flags separate "not set" from a set value, so the default priority is never applied
     * unless setPriority was called.
     */
    private boolean hasName;
    private boolean hasPriority;

    public ThreadFactoryBuilder setName(@NonNull String name)
    {
        this.name = Preconditions.checkNotNull(name);
        hasName = true;

        return this;
    }

    /**
     * @param priority Something like Process.THREAD_PRIORITY_LOWEST.
     */
    public ThreadFactoryBuilder setPriority(int priority)
    {
        this.priority = priority;
        hasPriority = true;

        return this;
    }

    public ThreadFactory build()
    {
        // Each build creates a fresh NamedThreadFactory, so thread numbering restarts at 0 for
        // every built factory, for example "db0", "db1".
        return new PriorityThreadFactory(this);
    }

    private static final class PriorityThreadFactory implements ThreadFactory
    {
        private final ThreadFactory delegate;
        private final boolean hasPriority;
        private final int priority;

        private PriorityThreadFactory(ThreadFactoryBuilder builder)
        {
            hasPriority = builder.hasPriority;
            priority = builder.priority;

            // Named threads are numbered after the name; without a name the JDK's default names
            // apply.
            this.delegate = builder.hasName ?
                            NamedThreadFactory.withPrefix(builder.name) :
                            Executors.defaultThreadFactory();
        }

        @Override
        public Thread newThread(@NonNull Runnable r)
        {
            final Runnable newRunnable;
            
            // Without setPriority the runnable is passed through unchanged and the new thread
            // keeps whatever priority it starts with.
            if(hasPriority) {
                newRunnable = new PriorityRunnable(r, priority);
            }
            else {
                newRunnable = r;
            }

            return delegate.newThread(newRunnable);
        }
    }

    private static final class PriorityRunnable implements Runnable
    {
        private final Runnable delegate;
        private final int priority;

        private PriorityRunnable(Runnable delegate, int priority)
        {
            this.delegate = delegate;
            this.priority = priority;
        }

        @Override
        public void run()
        {
            // Runs first on the new thread, so the priority applies to that thread and not to the
            // thread that created it.
            Process.setThreadPriority(priority);
            delegate.run();
        }
    }
}
