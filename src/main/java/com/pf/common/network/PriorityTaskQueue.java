/*
 * Holds network tasks in one PriorityBlockingQueue per TaskPriority, each ordered by earliest
 * start time, and exposes them as a single BlockingQueue. Inserts route a task to the queue of its
 * own priority, while take, poll, peek, element and remove read only the queue of the priority
 * last chosen with setPriority. Tasks at other priorities stay queued until that priority is
 * selected. Size, contains, clear, toArray, iteration and drainTo span every priority queue. One
 * ReentrantLock guards the whole structure, and its notEmpty condition wakes blocked takers when a
 * task lands at the current priority or when the priority changes.
 */
package com.pf.common.network;

import android.support.annotation.NonNull;

import com.google.common.primitives.Longs;
import com.pf.common.network.NetworkTaskManager.TaskPriority;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

@SuppressWarnings("NullableProblems")
final class PriorityTaskQueue implements BlockingQueue<Runnable>
{
  /**
   * Starts at LOW, so before any setPriority call only LOW tasks can be taken.
   */
  private TaskPriority currentPriority = TaskPriority.LOW;
  /**
   * Cached result of queueFor(currentPriority), used by removeFirst and pollFirst; setPriority
   * updates it together with currentPriority under the lock so the two never disagree.
   */
  private BlockingQueue<Runnable> currentQueue;
  /**
   * Filled in the constructor with one queue per TaskPriority value and never changed afterwards,
   * so queueFor finds a queue for any priority.
   */
  private final Map<TaskPriority, BlockingQueue<Runnable>> queues = new HashMap<>();

  /**
   * Guards the priority fields and makes each check-then-wait in takeNext and pollWithTimeout
   * atomic with respect to inserts.
   */
  private final ReentrantLock lock;
  private final Condition notEmpty;

  @Override
  public boolean add(Runnable r)
  {
    return addTask(r);
  }

  @Override
  public Runnable element()
  {
    return firstElement();
  }

  @Override
  public boolean offer(Runnable r)
  {
    return offerTask(r);
  }

  @Override
  public boolean offer(Runnable r, long timeout, TimeUnit unit)
      throws InterruptedException
  {
    return offerTaskWithTimeout(r, timeout, unit);
  }

  @Override
  public Runnable peek()
  {
    return peekFirst();
  }

  @Override
  public Runnable poll()
  {
    return pollFirst();
  }

  @Override
  public Runnable poll(long timeout, TimeUnit unit)
      throws InterruptedException
  {
    return pollWithTimeout(timeout, unit);
  }

  @Override
  public void put(Runnable r)
      throws InterruptedException
  {
    putTask(r);
  }

  @Override
  public Runnable remove()
  {
    return removeFirst();
  }

  @Override
  public Runnable take()
      throws InterruptedException
  {
    return takeNext();
  }

  PriorityTaskQueue()
  {
    for (TaskPriority value : TaskPriority.values()) {
      // 11 is only the starting size of each queue; PriorityBlockingQueue grows without bound, so
      // offers here do not fail for lack of room.
      queues.put(value,
          new PriorityBlockingQueue<Runnable>(11, new Comparator<Runnable>()
          {
            @SuppressWarnings("NullableProblems")
            @Override
            public int compare(Runnable lhs, Runnable rhs)
            {
              // Every element must be a NetworkTask or this cast throws. Smaller start nanos come
              // first, so a task with 100 leaves before one with 250; Longs.compare avoids the
              // overflow a subtraction could hit.
              return Longs.compare(((NetworkTask)lhs).getStartNanos(), ((NetworkTask)rhs).getStartNanos());
            }
          }));
    }

    lock = new ReentrantLock();
    notEmpty = lock.newCondition();
    currentQueue = queueFor(currentPriority);
  }

  void setPriority(TaskPriority priority)
  {
    final ReentrantLock lock = this.lock;
    lock.lock();
    try {
      currentPriority = priority;
      currentQueue = queueFor(currentPriority);
      // signalAll rather than signal, because any number of blocked takers may now find work in
      // the newly selected queue.
      notEmpty.signalAll();
    }
    finally {
      lock.unlock();
    }
  }

  private BlockingQueue<Runnable> queueFor(TaskPriority priority)
  {
    return queues.get(priority);
  }

  public boolean offerTask(Runnable r)
  {
      NetworkTask task = (NetworkTask)r;

    final ReentrantLock lock = this.lock;
    lock.lock();
    try {
        // The task always goes to the queue of its own priority, whatever is current. A signal is
        // sent only when that matches the current priority, since waiters poll nothing else.
        boolean offered = queueFor(task.getPriority()).offer(task);
        if(offered && task.getPriority() == currentPriority)
            notEmpty.signal();
      return offered;
    }
    finally {
      lock.unlock();
    }
  }


/*----------------------------------------------------------------------------------------
      calls to putTask and addTask are redirected to offerTask
 *--------------------------------------------------------------------------------------*/

  public boolean offerTaskWithTimeout(Runnable r, long timeout, TimeUnit unit)
      throws InterruptedException
  {
     NetworkTask task = (NetworkTask)r;

    final ReentrantLock lock = this.lock;
    lock.lock();
    try {
        // The target queue is unbounded, so this timed offer returns at once and holding the lock
        // during it does not stall other threads.
        boolean offered = queueFor(task.getPriority()).offer(task, timeout, unit);
        if(offered && task.getPriority() == currentPriority)
            notEmpty.signal();
      return offered;
    }
    finally {
      lock.unlock();
    }
  }

  public void putTask(Runnable r)
          throws InterruptedException
  {
    // The boolean result of offerTask is dropped, because put returns nothing.
    offerTask(r);
  }

  public boolean addTask(Runnable r)
  {
    return offerTask(r);
  }

  @Override
  public boolean addAll(Collection<? extends Runnable> c)
  {
    // The lock is reentrant, so each nested offerTask takes it again, and no taker can see the
    // batch half added. The result is true if at least one element went in.
    final ReentrantLock lock = this.lock;
    lock.lock();
    try {
      boolean modified = false;
      for (Runnable e : c)
        modified |= offerTask(e);
      return modified;
    }
    finally {
      lock.unlock();
    }
  }

  public Runnable removeFirst()
  {
    final ReentrantLock lock = this.lock;
    lock.lock();
    try {
      // Throws NoSuchElementException when the current priority queue is empty, even if other
      // priorities still hold tasks.
      return currentQueue.remove();
    }
    finally {
      lock.unlock();
    }
  }

  public Runnable pollFirst()
  {
    final ReentrantLock lock = this.lock;
    lock.lock();
    try {
      return currentQueue.poll();
    }
    finally {
      lock.unlock();
    }
  }

  public Runnable firstElement()
  {
    final ReentrantLock lock = this.lock;
    lock.lock();
    try {
      // Like removeFirst, this throws when only other priorities hold tasks.
      return queueFor(currentPriority).element();
    }
    finally {
      lock.unlock();
    }
  }

  public Runnable peekFirst()
  {
    final ReentrantLock lock = this.lock;
    lock.lock();
    try {
      return queueFor(currentPriority).peek();
    }
    finally {
      lock.unlock();
    }
  }

  public Runnable takeNext()
          throws InterruptedException
  {
    final ReentrantLock lock = this.lock;
    lock.lockInterruptibly();
    try {
      Runnable x;
      // The loop re-polls after every wake-up, because a wake-up can come from a priority switch
      // or from a task another taker already removed. await releases the lock while waiting.
      for (;;) {
          x = queueFor(currentPriority).poll();
        if (x != null)
          return x;
        notEmpty.await();
      }
    }
    finally {
      lock.unlock();
    }
  }

  public Runnable pollWithTimeout(long timeout, TimeUnit unit)
          throws InterruptedException
  {
    // Remaining wait budget in nanoseconds. With a 2-second timeout it starts at 2,000,000,000; if
    // a wake-up after 0.5 s finds nothing, awaitNanos leaves about 1,500,000,000 for the next
    // round, and once it reaches 0 or less the method returns null.
    long nanos = unit.toNanos(timeout);
    final ReentrantLock lock = this.lock;
    lock.lockInterruptibly();
    try {
      for (;;) {
        Runnable x = queueFor(currentPriority).poll();
        if (x != null)
          return x;
        if (nanos <= 0)
          return null;
        nanos = notEmpty.awaitNanos(nanos);
      }
    }
    finally {
      lock.unlock();
    }
  }

  @Override
  public int remainingCapacity()
  {
    final ReentrantLock lock = this.lock;
    lock.lock();
    try {
      // Reports only the current priority queue.
      return queueFor(currentPriority).remainingCapacity();
    }
    finally {
      lock.unlock();
    }
  }

  @Override
  public boolean remove(Object runnable)
  {
    final ReentrantLock lock = this.lock;
    lock.lock();
    try {
      // Anything that is not a NetworkTask cannot be queued here, so it is rejected without
      // touching the queues. Otherwise only the queue for the task's own priority is searched.
      if(!(runnable instanceof NetworkTask))
          return false;

      NetworkTask task = (NetworkTask)runnable;
      return queueFor(task.getPriority()).remove(task);
    }
    finally {
      lock.unlock();
    }
  }

  @SuppressWarnings("SuspiciousMethodCalls")
  @Override
  public boolean containsAll(Collection<?> c)
  {
    final ReentrantLock lock = this.lock;
    lock.lock();
    try {
      // contains is called under the already held lock, so the whole check sees one consistent
      // state.
      for (Object e : c)
        if (!contains(e))
          return false;
      return true;
    }
    finally {
      lock.unlock();
    }
  }

  @SuppressWarnings("SuspiciousMethodCalls")
  @Override
  public boolean removeAll(Collection<?> c)
  {
    final ReentrantLock lock = this.lock;
    lock.lock();
    try {
      boolean modified = false;
      for (Object e : c)
        modified |= remove(e);
      return modified;
    }
    finally {
      lock.unlock();
    }
  }

  @SuppressWarnings("SuspiciousMethodCalls")
  @Override
  public boolean retainAll(Collection<?> c)
  {
    final ReentrantLock lock = this.lock;
    lock.lock();
    try {
      boolean modified = false;
        // Each priority queue is filtered against the same collection; the result is true if any
        // of them changed.
        for (TaskPriority tp : TaskPriority.values()) {
            modified |= queueFor(tp).retainAll(c);
        }
      return modified;
    }
    finally {
      lock.unlock();
    }
  }

  @Override
  public void clear()
  {
    final ReentrantLock lock = this.lock;
    lock.lock();
    try {
        for (TaskPriority tp : TaskPriority.values()) {
            queueFor(tp).clear();
        }
    }
    finally {
      lock.unlock();
    }
  }

  @Override
  public int size()
  {
    final ReentrantLock lock = this.lock;
    lock.lock();
    try {
        int size = 0;
        for (TaskPriority tp : TaskPriority.values()) {
            size += queueFor(tp).size();
        }
      return size;
    }
    finally {
      lock.unlock();
    }
  }

  /**
   * Returns {@code true} if this collection contains no elements.
   *
   * @return {@code true} if this collection contains no elements
   */
  @SuppressWarnings("NullableProblems")
  public boolean isEmpty()
  {
      final ReentrantLock lock = this.lock;
      lock.lock();
      try {
          // Returns false as soon as any priority holds a task, so isEmpty can be false while take
          // still blocks on an empty current priority.
          for (TaskPriority tp : TaskPriority.values()) {
              if(!queueFor(tp).isEmpty()) return false;
          }
      } finally {
          lock.unlock();
      }
      return true;
  }

  public boolean contains(Object x)
  {
    final ReentrantLock lock = this.lock;
    lock.lock();
    try {
        for (TaskPriority tp : TaskPriority.values()) {
            if(queueFor(tp).contains(x)) return true;
        }
      return false;
    }
    finally {
      lock.unlock();
    }
  }

  @SuppressWarnings("NullableProblems")
  @Override
  @NonNull
  public Iterator<Runnable> iterator()
  {
    final ReentrantLock lock = this.lock;
    lock.lock();
    try {
        // The iterator walks a copy, so later queue changes are not seen, and removing through it
        // leaves the queue unchanged.
        List<Runnable> iterators = new ArrayList<>();
        for (Object r : toArray()) {
            iterators.add((Runnable) r);
        }
        return iterators.iterator();
    }
    finally {
      lock.unlock();
    }
  }

  @Override
  @NonNull
  public Object[] toArray()
  {
    final ReentrantLock lock = this.lock;
    lock.lock();
    try {
        List<Runnable> runnables = new ArrayList<>();
        // Elements are grouped in TaskPriority declaration order; within a group the order is
        // whatever the priority queue's own iterator yields, which is not necessarily sorted.
        for (TaskPriority tp : TaskPriority.values()) {
            runnables.addAll(queueFor(tp));
        }
      return runnables.toArray();
    }
    finally {
      lock.unlock();
    }
  }

  @SuppressWarnings("NullableProblems")
  @NonNull
  @Override
  public Object[] toArray(Object[] a)
  {
    final ReentrantLock lock = this.lock;
    lock.lock();
    try {
        List<Runnable> runnables = new ArrayList<>();
        for (TaskPriority tp : TaskPriority.values()) {
            runnables.addAll(queueFor(tp));
        }
      return runnables.toArray(a);
    }
    finally {
      lock.unlock();
    }
  }

  @Override
  public int drainTo(Collection<? super Runnable> c)
  {
    return drainTo(c, Integer.MAX_VALUE);
  }

  @Override
  public int drainTo(Collection<? super Runnable> c, int maxElements)
  {
      final ReentrantLock lock = this.lock;
      lock.lock();
      try {
          int n = 0;
          // Example: with maxElements 5, if the first queue gives up 3 tasks, the next is asked
          // for at most 2, and once n reaches 5 later queues are asked for 0.
          for (TaskPriority tp : TaskPriority.values()) {
              // the limit applies to all priority queues together
              n += queueFor(tp).drainTo(c, maxElements - n);
          }
          return n;
      }
      finally {
          lock.unlock();
      }
  }
}
