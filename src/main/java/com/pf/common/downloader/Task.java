/*
 * Base for one unit of download work that is both a Runnable and a ListenableFuture of the target
 * file. run() is serialized by a private lock, skips work once the future is done, calls the
 * download() hook and then the subclass's downloadTo under the configured thread priority, and
 * completes the future with the file or the failure. Subclasses call checkAborted while working;
 * the abort it throws tells run() to leave the future pending when paused or stopped, leave it
 * alone when already done, or complete it with the file when finished.
 */
package com.pf.common.downloader;

import android.os.Process;
import android.support.annotation.FloatRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.google.common.util.concurrent.ForwardingListenableFuture;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.SettableFuture;
import com.pf.common.collect.Preconditions;
import com.pf.common.utility.Log;

import java.io.File;
import java.net.URI;

abstract class Task extends ForwardingListenableFuture<File> implements Runnable {
	private static final String TAG="Task";
	
	/**
	 * Reference point shared by all tasks, so differences of createdNanos give creation order.
	 */
	private static final long epochNanos = System.nanoTime();
	
	private final long createdNanos = System.nanoTime();
	private final SettableFuture<File> result = SettableFuture.create();
	private final Object lock = new Object();
	private final URI uri;
	private final File file;
	private final Object key;
	private final Priority priority;

	private int threadPriority;
	
	private volatile boolean paused;
	private volatile boolean pauseAcknowledged;
	private volatile boolean stopped;
	private volatile @FloatRange(from = 0.0, to = 1.0) double progress;
	
	Task(Task.TaskBuilder builder) {
		this.key = builder.key;
		this.uri = builder.uri;
		this.file = builder.file;
		this.priority = builder.priority;
		this.threadPriority = builder.threadPriority;
	}
	
	/**
	 * Holds both the object monitor and lock for the whole attempt; awaitRunnerIdle waits on lock
	 * alone.
	 */
	final synchronized public void run() {
		synchronized (lock) {
			runTask();
		}
	}
	
	private final void runTask() {
		// A cancelled or completed task does nothing when run again.
		if (isDone())
			return;

		// The thread priority is changed only when it differs, and restored in finally.
		int oldPriority = Process.getThreadPriority(Process.myTid());
		if (oldPriority != threadPriority){
			Log.debug(TAG, "Change thread priority to " + threadPriority);
			Process.setThreadPriority(threadPriority);
		}
		
		long checkOutNanos = System.nanoTime();
        // Clears flags left from earlier runs, so a pause or stop requested before this point does
        // not affect this attempt.
        resetFlags();

        try {
            download();
            downloadTo(uri, file);
            result.set(file);
		} catch (AbortByDoneException ignored) {
			Log.debug(TAG, "Task already done. key=" + key);
		} catch (AbortByPausedException ignored) {
			Log.debug(TAG, "Task paused. key=" + key);
			// The future stays pending so the task can run again; isPauseAcknowledged reports that
			// the worker has stopped.
			pauseAcknowledged = true;
		} catch (AbortByStoppedException ignored) {
			Log.debug(TAG, "Task stopped. key=" + key);
		} catch (AbortByFinishedException ignored) {
			Log.debug(TAG, "Task finished. key=" + key);
			// A finished abort counts as success.
			result.set(file);
		} catch (Throwable e) {
			Log.debug(TAG, "Task failed. key=" + key, e);
			result.setException(e);
		}finally{
			if (oldPriority != threadPriority) {
				Log.debug(TAG, "Revert thread priority to " + oldPriority);
				Process.setThreadPriority(oldPriority);
			}
		}
	}
	
	final void checkAborted() {
		// Pause is checked before stop, and both before completion.
		if (paused)
			throw new AbortByPausedException();
		else if (stopped)
			throw new AbortByStoppedException();
		else if (isDone())
			throw new AbortByDoneException();
	}

	static RuntimeException finishedException() {
		return new AbortByFinishedException();
	}
	
	//-- delegate for ForwardingListenableFuture --//
	
	@Override
	protected final ListenableFuture<File> delegate() {
		return result;
	}

	//-- progress stuff --//
	
	final public @FloatRange(from = 0.0, to = 1.0) double getProgress() {
		return progress;
	}
	
	final void setProgress(@FloatRange(from = 0.0, to = 1.0) double progress) {
		this.progress = progress;
	}

	//-- controls --//

	final long getSortKey() {
		// Foreground keys start at 10^16 and background keys at 2*10^16, plus nanoseconds since
		// the class loaded: a foreground task made 5 s in gets 10,000,005,000,000,000, below any
		// background key if made within about 115 days.
		return priority.prefix + (createdNanos - epochNanos);
	}

	private void resetFlags() {
		paused = false;
		pauseAcknowledged = false;
		stopped = false;
	}

	final void pause() {
		paused = true;
	}

	final boolean isPauseAcknowledged() {
		return pauseAcknowledged;
	}

	final Object getKey() {
		return key;
	}

	final void stop() {
		stopped = true;
	}
	
	// Blocks until no thread is inside run().
	final void awaitRunnerIdle() {
		// An empty block is enough: entering the monitor waits until the running attempt releases
		// it.
		synchronized (lock) {
		}
	}
	
	/**
	 * Hook that runs on the worker thread before {@link #downloadTo}.
	 */
	@WorkerThread
	void download() throws Exception {
	}

	@WorkerThread
	abstract void downloadTo(@NonNull URI uri, @NonNull File file) throws Exception;

	abstract int getIndex();

	static class TaskBuilder {
		/**
		 * Shared key used when none is given, so every setKey(null) task carries the same key.
		 */
		private final static Object defaultKey = new Object();
		private final URI uri;
		private final File file;
		private Object key = defaultKey;
		private Priority priority = Priority.FOREGROUND;
		private int threadPriority = 0;

		TaskBuilder(@NonNull URI uri, @NonNull File file) {
			this.uri = Preconditions.checkNotNull(uri, "downloadUri == null");
			this.file = Preconditions.checkNotNull(file, "downloadTarget == null");
		}

		final TaskBuilder setKey(@Nullable Object key) {
			this.key = null == key ? defaultKey : key;
			return this;
		}

		final TaskBuilder setPriority(@NonNull Priority priority) {
			this.priority = Preconditions.checkNotNull(priority, "priority == null");
			return this;
		}

		public TaskBuilder setThreadPriority(int priority) {
			this.threadPriority = priority;
			return this;
		}
	}
	
	private static final class AbortByPausedException extends AbortException {
		
	}
	
	private static final class AbortByStoppedException extends AbortException {
		
	}
	
	private static final class AbortByDoneException extends AbortException {
		
	}

	private static final class AbortByFinishedException extends AbortException {

	}
	
	/**
	 * Unchecked so it can pass through download code without declarations; runTask catches each
	 * subclass before its general failure case.
	 */
	static class AbortException extends RuntimeException {
		
	}
}
