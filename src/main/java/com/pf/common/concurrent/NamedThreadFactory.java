/*
 * Thread factories that give each new thread a name from nextName, either a shared prefix plus a
 * running number or one fixed name for every thread.
 */
package com.pf.common.concurrent;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Thread factories naming threads either with a numbered prefix or with a fixed name.
 */
public abstract class NamedThreadFactory implements ThreadFactory
{
    public static ThreadFactory withPrefix(final String prefix) {

        return new NamedThreadFactory() {
            private final AtomicInteger counter = new AtomicInteger();

            @Override
            protected String nextName() {
                // The counter starts at 0, so the prefix "io-" yields "io-0", "io-1" and so on,
                // and concurrent calls still get distinct numbers.
                return prefix + counter.getAndIncrement();
            }
        };
    }

    public static ThreadFactory withName(final String name) {

        return new NamedThreadFactory() {
            @Override
            protected String nextName() {
                // Every thread from this factory gets the same name.
                return name;
            }
        };
    }

    protected abstract String nextName();

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, nextName());
    }
}
