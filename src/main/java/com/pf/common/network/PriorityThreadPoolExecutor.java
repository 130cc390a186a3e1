/*
 * ThreadPoolExecutor for NetworkTasks that keeps a current priority level and shares it with
 * PriorityTaskQueue. Submitting a task above the current level raises the level and pauses every
 * pending task below it. Those tasks unwind at their next checkAborted, and afterExecute puts them
 * back on the queue and clears their flags. When a task finishes and nothing at the current level
 * is still pending, the level drops to the highest priority still pending. pendingTasks holds
 * submitted tasks until they finish without a pause, and lock guards it and the level across
 * submitting threads and workers.
 */
package com.pf.common.network;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

final class PriorityThreadPoolExecutor extends ThreadPoolExecutor {

    /**
     * Starts at LOW, so the first NORMAL or HIGH task raises it.
     */
    private NetworkTaskManager.TaskPriority priority = NetworkTaskManager.TaskPriority.LOW;
    private final ReentrantLock lock = new ReentrantLock();
    private final Set<Runnable> pendingTasks = new HashSet<>();
    private final PriorityTaskQueue queue;

    public static PriorityThreadPoolExecutor create(
            final int corePoolSize,
            final int maximumPoolSize,
            final long keepAliveTime,
            final TimeUnit unit,
            final ThreadFactory threadFactory) {
        return new PriorityThreadPoolExecutor(
                corePoolSize,
                maximumPoolSize,
                keepAliveTime,
                unit,
                new PriorityTaskQueue(),
                threadFactory);
    }

    //CHECKSTYLE IGNORECONSTRUCTORNUMBER
    private PriorityThreadPoolExecutor(
            final int corePoolSize,
            final int maximumPoolSize,
            final long keepAliveTime,
            final TimeUnit unit,
            PriorityTaskQueue queue,
            ThreadFactory threadFactory) {
        super(corePoolSize,
                maximumPoolSize,
                keepAliveTime,
                unit,
                queue,
                threadFactory);
        this.queue = queue;
        // The queue learns the starting level before any task arrives.
        this.queue.setPriority(this.priority);
    }

    @Override
    protected void afterExecute(final Runnable runnable, final Throwable throwable) {
        super.afterExecute(runnable, throwable);
        lock.lock();
        try {
            //終了タスクは中断した?
            NetworkTask<?> task = (NetworkTask<?>) runnable;
            // A paused task stays pending because it will run again.
            if(!task.isAborted()) {
                //中断してないならリストから削除
                pendingTasks.remove(runnable);
            }

            //待機中のタスクの優先度を調べる
            boolean lowerOnly = true;
            // lowest starts at LOW and, through the comparison below, ends as the highest priority
            // among pending tasks not at the current level. Example: at level HIGH with NORMAL and
            // LOW tasks pending, the result is NORMAL and the level drops to NORMAL.
            NetworkTaskManager.TaskPriority lowest = NetworkTaskManager.TaskPriority.LOW;
            for(final Runnable rest : pendingTasks) {
                final NetworkTask<?> networkTask = (NetworkTask<?>) rest;
                if(networkTask.getPriority() == this.priority) {
                    lowerOnly = false;
                } else {
                    lowest = lowest.compareTo(networkTask.getPriority()) > 0 ? lowest : networkTask.getPriority();
                }
            }
            //優先度以下のタスクしかないなら優先度を変更する
            if(lowerOnly && lowest != this.priority) {
                applyPriority(lowest);
            }

            // offerTask puts the task straight on the queue rather than through execute, so it is
            // neither added to pendingTasks again nor able to change the level.
            if(task.isAborted()) {
                // 中断してたならキューに戻す
                this.queue.offerTask(task);
                task.resume();
            }
        }
        finally {
            lock.unlock();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void execute(final Runnable runnable) {

        // afterExecute and pauseLowerPriorityTasks cast every task, so anything else is rejected
        // here.
        if (!(runnable instanceof NetworkTask<?>)) {
            throw new IllegalArgumentException("Runnable must be NetworkTask instance");
        }
        lock.lock();
        try{
            final NetworkTask<?> task = (NetworkTask<?>)runnable;
            // Recorded under the lock before super.execute. afterExecute needs the same lock, so
            // it cannot run for this task before the task is in the set.
            this.pendingTasks.add(task);
            //実行キューの取り出しの優先度を上げる必要あるか?
            if(this.priority.compareTo(task.getPriority()) < 0) {
                //優先度の変更なのでタスクの中断も同時に行う
                applyPriority(task.getPriority());
                // Running tasks stop at their next checkAborted, and queued ones stop as soon as
                // run starts them; both come back through afterExecute.
                pauseLowerPriorityTasks();
            }
            super.execute(task);
        }
        finally {
            lock.unlock();
        }
    }

    private void pauseLowerPriorityTasks(){
        for(final Runnable runnable : this.pendingTasks) {
            final NetworkTask<?> task = (NetworkTask<?>) runnable;
            if(task.getPriority().compareTo(priority) < 0) {
                task.pause();
            }
        }
    }

    /**
     * The queue is told first, then the field that execute and afterExecute compare against.
     */
    private void applyPriority(NetworkTaskManager.TaskPriority priority) {
        this.queue.setPriority(priority);
        this.priority = priority;
    }
}
