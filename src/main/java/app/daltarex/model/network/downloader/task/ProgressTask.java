/*
 * Adds progress reporting to a task. Worker code calls publishProgress, which records a running
 * state and posts a message to one handler bound to the main looper. The handler then passes the
 * value to the task's listeners. Each message carries the task's update generation at posting
 * time, and cancelPendingUpdates bumps that generation so messages already queued are ignored when
 * they arrive. Nothing is published once the future is done or cancelled.
 */
package app.daltarex.model.network.downloader.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import app.daltarex.model.network.downloader.DownloadProgress;
import app.daltarex.model.network.downloader.DownloadingState;
import app.daltarex.model.network.downloader.ProgressListener;

public abstract class ProgressTask<Result> extends TaskBase<Result> {

    private DownloadingState state =
            new DownloadingState(DownloadingState.State.Waiting, DownloadingState.INITIAL_PROGRESS);

    public static final ProgressListener NO_OP_LISTENER = new ProgressListener() {
        @Override
        public void onProgress(final double progress) {
            // a no-op
        }
    };

    protected final List<ProgressListener> listeners = new ArrayList<ProgressListener>();

    /**
     * Incremented by cancelPendingUpdates; queued updates from an older generation are dropped.
     */
    private volatile int updateGeneration;

    /**
     * Static, so every task shares one main-thread handler and its message queue.
     */
    private static final ProgressHandler HANDLER = new ProgressHandler(Looper.getMainLooper());

    public ProgressTask() {
        super();
    }

    final void setState(final DownloadingState state) {
        this.state = state;
    }

    /**
     * Returns a copy taken under the task's lock, so dispatch loops over a snapshot of the list.
     */
    protected List<ProgressListener> getListeners() {
        synchronized (this) {
            return new ArrayList<ProgressListener>(listeners);
        }
    }

    protected final void publishProgress(final double progress) {
        if (future.isCancelled() || future.isDone()) {
            // already finished or cancelled, don't report progress
            return;
        }
        setState(new DownloadingState(DownloadingState.State.Running, new DownloadProgress((long) progress, 0)));
        // Code 534 is the only one the handler acts on; the current generation is captured here
        // and compared on delivery.
        HANDLER.obtainMessage(534, new ProgressMessage(this, progress, updateGeneration)).sendToTarget();
    }

    /**
     * The handler is shared, so this marks only this task's queued 534 messages as stale instead
     * of removing them from the queue.
     */
    protected final void cancelPendingUpdates() {
        synchronized (this) {
            updateGeneration++;
        }
    }

    private static class ProgressHandler extends Handler {
        public ProgressHandler(final Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(final Message msg) {
            final ProgressMessage result = (ProgressMessage) msg.obj;
            switch (msg.what) {
                case 534:
                    // A mismatch means cancelPendingUpdates ran after this message was posted, for
                    // example posted at generation 0 and handled after the bump to 1, so the
                    // message is dropped.
                    if (result.generation != result.task.updateGeneration) {
                        break;
                    }
                    for (final ProgressListener listener : (List<ProgressListener>) result.task.getListeners()) {
                        listener.onProgress(result.progress);
                    }
                    break;
            }
        }
    }

    private static final class ProgressMessage {
        public final ProgressTask task;
        public final double progress;
        public final int generation;

        private ProgressMessage(final ProgressTask task, final double progress, final int generation) {
            this.task = task;
            this.progress = progress;
            this.generation = generation;
        }
    }
}
