/*
 * Holds runnables in insertion order, each tagged with an increasing integer id. Callers can run
 * and remove the newest one, or cancel a specific one by its id. The class has no locking.
 */
package com.pf.common.utility;

import android.support.annotation.NonNull;

import com.pf.common.collect.Preconditions;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

/***
 * A runnable queue that can remove based on id.
 */
public final class IdRunnableQueue
    {
    /**
     * Starts at 0 and grows by one per enqueue, wrapping to negative after Integer.MAX_VALUE.
     */
    private int nextId;

    private final Deque<Entry> queue = new ArrayDeque<IdRunnableQueue.Entry>();

    public boolean isEmpty()
        {
        return queue.isEmpty();
        }

    public int enqueue(@NonNull Runnable runnable)
        {
        int id = nextId++;
        this.queue.addLast(new Entry(Preconditions.checkNotNull(runnable), id));
        return id;
        }

    public void runLast()
        {
        // Removes the entry before running it, in last-in-first-out order. On an empty queue,
        // ArrayDeque.removeLast throws NoSuchElementException.
        queue.removeLast().runnable.run();
        }

    public boolean removeById(final int id)
        {
        return removeMatching(new EntryMatcher()
            {
            @Override
            public boolean matches(Entry entry)
                {
                return entry.id == id;
                }
            });
        }

    private interface EntryMatcher
        {
        boolean matches(Entry entry);
        }

    /**
     * Scans from the newest entry to the oldest, removes only the first match, and reports whether
     * one was found.
     */
    private boolean removeMatching(EntryMatcher matcher)
        {
        Iterator<Entry> entries = this.queue.descendingIterator();
        while (entries.hasNext())
            {
            Entry entry = entries.next();
            if (matcher.matches(entry))
                {
                entries.remove();
                return true;
                }
            }
        return false;
        }

    private static class Entry
        {
        private final Runnable runnable;
        private final int id;

        private Entry(Runnable runnable, int id)
            {
            this.runnable = runnable;
            this.id = id;
            }

        @Override
        public String toString()
            {
            return "Entry [mId=" + id + ", mRunnable=" + runnable + "]";
            }
        }
    }
