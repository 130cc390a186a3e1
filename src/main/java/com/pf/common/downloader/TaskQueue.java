/*
 * Serves as the executor's work queue by splitting tasks between two inner queues. fifoQueue holds
 * tasks of the currently activated key and is read first by every retrieval method; priorityQueue
 * holds the rest, ordered by ascending Task sort key. All BlockingQueue insertions go into
 * priorityQueue, and only activateKey moves tasks into fifoQueue, after first draining fifoQueue
 * back. Every method is synchronized on the queue, the same lock TaskExecutor takes, so take()
 * waits on this monitor and each insertion calls notifyAll. Keys are matched by reference, never
 * by equals.
 */
package com.pf.common.downloader;

import android.support.annotation.NonNull;

import com.google.common.collect.Iterators;
import com.google.common.primitives.Longs;
import com.pf.common.collect.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;

final class TaskQueue implements BlockingQueue<Runnable> {
    TaskQueue(final int initialCapacity) {
        this.fifoQueue = new LinkedBlockingQueue<Runnable>();
        this.priorityQueue = new PriorityBlockingQueue<Runnable>(
            initialCapacity,
            new Comparator<Runnable>() {
                @Override
                public int compare(final Runnable task, final Runnable otherTask) {
                    // Every queued Runnable must be a Task or this cast fails; a lower sort key
                    // comes out first, e.g. keys 3 and 7 yield the 3 task first.
                    return Longs.compare(((Task)task).getSortKey(), ((Task)otherTask).getSortKey());
                }
            });
    }

    /**
     * Activates the current key again, so its tasks queued since then move into fifoQueue.
     */
    synchronized void refreshKey(
        @NonNull final Object key,
        final Iterable<Runnable> runningTasks) {
        // Clearing currentKey gets past the early return in activateKey, so the same key is
        // processed again.
        if (key == currentKey) {
            currentKey = null;
            activateKey(key, runningTasks);
        }
    }

    synchronized void activateKey(
        @NonNull final Object key,
        final Iterable<Runnable> runningTasks) {
        Preconditions.checkNotNull(key, "key == null");
        // Repeating the current key does nothing, so tasks added since the last activation stay in
        // priorityQueue until refreshKey or another key is activated.
        if (key == currentKey) {
            return;
        }

        currentKey = key;

        // Sending the previous key's waiting tasks back first leaves fifoQueue holding only the
        // new key's tasks.
        fifoQueue.drainTo(this.priorityQueue);

        for (final Iterator<Runnable> iter = priorityQueue.iterator(); iter.hasNext();) {
            final Task task = (Task)iter.next();
            final Object taskKey = task.getKey();
            if (taskKey == key) {
                fifoQueue.add(task);
                // Removing through the iterator lets the loop delete while it walks the queue.
                iter.remove();
            }
        }

        // Running tasks of other keys are only asked to pause; afterExecute later takes them out
        // of runningTasks and re-queues those that acknowledged the pause. Running tasks of the
        // new key are left alone.
        for (final Runnable runnable : runningTasks) {
            final Task task = (Task)runnable;
            final Object taskKey = task.getKey();
            if (taskKey != key) {
                task.pause();
            }
        }
    }

    synchronized Collection<Runnable> cancelKey(@NonNull final Object key, final Iterable<Runnable> runningTasks) {
        // A set, so a task met in more than one place is returned once.
        final Collection<Runnable> unfinishedTasks = new HashSet<Runnable>();

        for (final Iterator<Runnable> iter = priorityQueue.iterator(); iter.hasNext();) {
            final Task task = (Task)iter.next();
            if (task.getKey() == key) {
                unfinishedTasks.add(task);
                iter.remove();
            }
        }

        for (final Iterator<Runnable> iter = fifoQueue.iterator(); iter.hasNext();) {
            final Task task = (Task)iter.next();
            if (task.getKey() == key) {
                unfinishedTasks.add(task);
                iter.remove();
            }
        }

        // Each matching running task is stopped and waited on while the monitor is held, so other
        // queue calls wait meanwhile. Only tasks that still report not done are returned for
        // resubmit. runningTasks itself is left to afterExecute.
        for (final Iterator<Runnable> iter = runningTasks.iterator(); iter.hasNext();) {
            final Task task = (Task)iter.next();
            if (task.getKey() == key) {
                task.stop();
                task.awaitRunnerIdle();
                if (!task.isDone()) {
                    unfinishedTasks.add(task);
                }
            }
        }

        return unfinishedTasks;
    }

    @Override
    public synchronized boolean add(final Runnable runnable) {
        // New work always enters priorityQueue, even when its key is active, and notifyAll wakes
        // threads blocked in take().
        final boolean isAdded = priorityQueue.add(runnable);
        if (isAdded) {
            notifyAll();
        }
        return isAdded;
    }

    @Override
    public synchronized boolean addAll(@NonNull final Collection<? extends Runnable> collection) {
        final boolean isAdded = priorityQueue.addAll(collection);
        if (isAdded) {
            notifyAll();
        }
        return isAdded;
    }

    @Override
    public synchronized void clear() {
        fifoQueue.clear();
        priorityQueue.clear();
    }

    @Override
    public synchronized boolean offer(@NonNull final Runnable runnable) {
        final boolean isOffered = priorityQueue.offer(runnable);
        if (isOffered) {
            notifyAll();
        }
        return isOffered;
    }

    @Override
    public synchronized Runnable remove() {
        // When both inner queues are empty, priorityQueue.remove() throws NoSuchElementException;
        // element() behaves the same way.
        return !fifoQueue.isEmpty() ? fifoQueue.remove() : priorityQueue.remove();
    }

    @Override
    public synchronized Runnable poll() {
        final Runnable runnable = fifoQueue.poll();
        // If the task queue is not yet drained, drain it.
        return runnable != null ? runnable : priorityQueue.poll();
    }

    @Override
    public synchronized Runnable element() {
        return !fifoQueue.isEmpty() ? fifoQueue.element() : priorityQueue.element();
    }

    @Override
    public synchronized Runnable peek() {
        try {
            // Turns the empty-queue exception from element() into the null that peek() must
            // return.
            return element();
        } catch (final NoSuchElementException e) {
            return null;
        }
    }

    @Override
    public synchronized void put(final Runnable runnable) throws InterruptedException {
        priorityQueue.put(runnable);
        notifyAll();
    }

    @Override
    public synchronized boolean offer(
        final Runnable runnable,
        final long timeout,
        @NonNull final TimeUnit unit) throws InterruptedException {
        final boolean isOffered = priorityQueue.offer(runnable, timeout, unit);
        if (isOffered) {
            notifyAll();
        }
        return isOffered;
    }

    @Override
    public synchronized Runnable take() throws InterruptedException {
        // Loops because wait() can return spuriously or after another taker has emptied the queue;
        // notifyAll from the insert methods ends the wait.
        while (isEmpty()) {
            wait();
        }
        return poll();
    }

    @Override
    public synchronized Runnable poll(final long timeout, @NonNull final TimeUnit unit) throws InterruptedException {
        // Waits up to the timeout on fifoQueue alone, then makes one untimed poll of
        // priorityQueue.
        final Runnable takenRunnable = fifoQueue.poll(timeout, unit);
        return takenRunnable != null ? takenRunnable : priorityQueue.poll();
    }

    @Override
    public synchronized int remainingCapacity() {
        // Both inner queues have no bound, so no limit is reported.
        return Integer.MAX_VALUE;
    }

    @Override
    public synchronized boolean remove(final Object element) {
        // Stops at the first inner queue that held the element.
        return fifoQueue.remove(element) || priorityQueue.remove(element);
    }

    @Override
    public synchronized boolean removeAll(@NonNull final Collection<?> collection) {
        // The non-short-circuit | makes both queues always process the collection; the result is
        // true if either changed.
        return fifoQueue.removeAll(collection) | priorityQueue.removeAll(collection);
    }

    @Override
    public synchronized boolean retainAll(@NonNull final Collection<?> collection) {
        return fifoQueue.retainAll(collection) | priorityQueue.retainAll(collection);
    }

    @Override
    public synchronized int size() {
        return fifoQueue.size() + priorityQueue.size();
    }

    @NonNull
    @Override
    public synchronized Object[] toArray() {
        return snapshot().toArray();
    }

    @NonNull
    @Override
    public synchronized Object[] toArray(@NonNull final Object[] array) {
        return snapshot().toArray(array);
    }

    /**
     * Copies the fifoQueue entries first, then the priorityQueue entries in its iterator order, so
     * callers get one state taken under the monitor.
     */
    private List<Runnable> snapshot() {
        final List<Runnable> tasks = new ArrayList<Runnable>();
        tasks.addAll(this.fifoQueue);
        tasks.addAll(this.priorityQueue);
        return tasks;
    }

    @Override
    public synchronized boolean contains(final Object element) {
        return fifoQueue.contains(element) || priorityQueue.contains(element);
    }

    @Override
    public synchronized boolean containsAll(@NonNull final Collection<?> collection) {
        return snapshot().containsAll(collection);
    }

    @Override
    public synchronized boolean isEmpty() {
        return fifoQueue.isEmpty() && priorityQueue.isEmpty();
    }

    @NonNull
    @Override
    public synchronized Iterator<Runnable> iterator() {
        // The monitor is held only while the two iterators are created, not while the caller
        // iterates.
        return Iterators.concat(fifoQueue.iterator(), priorityQueue.iterator());
    }

    @Override
    public synchronized int drainTo(@NonNull final Collection<? super Runnable> collection) {
        return fifoQueue.drainTo(collection) + priorityQueue.drainTo(collection);
    }

    @Override
    public synchronized int drainTo(@NonNull final Collection<? super Runnable> collection, final int maxElements) {
        final int drained = fifoQueue.drainTo(collection, maxElements);
        // With maxElements 5 and 3 tasks in fifoQueue, 3 come from fifoQueue and at most 2 from
        // priorityQueue.
        return drained + priorityQueue.drainTo(collection, maxElements - drained);
    }

    /**
     * Null until the first activateKey, and reset to null by refreshKey.
     */
    private Object currentKey;
    private final BlockingQueue<Runnable> fifoQueue;
    private final BlockingQueue<Runnable> priorityQueue;
}
