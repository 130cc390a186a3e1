/*
 * Installs a per-thread uncaught-exception hook that runs a caller's callback at most once, then
 * passes the crash on to whatever handler the thread had before. Subclasses call installHandler on
 * the main thread. Finishing, pausing while finishing and destruction each disarm the callback by
 * swapping in a no-op, but the hook itself stays chained on the thread.
 */
package com.torletro.youcammakeup.activity;

import android.support.annotation.MainThread;

import com.torletro.youcammakeup.BaseActivity;
import com.google.common.util.concurrent.Runnables;
import com.pf.common.utility.Log;

public abstract class ExceptionHandlerActivity extends BaseActivity {
    private UnexpectedTerminationHelper handler;

    @MainThread
    protected final void installHandler(final Runnable callback) {
        // Disarm any earlier helper first, so that only the newest callback can run on a crash.
        clearHandler();
        handler = new UnexpectedTerminationHelper(callback);
    }

    @MainThread
    protected final void clearHandler() {
        if (handler != null) {
            handler.clearCallback();
        }
    }

    @Override
    protected void onPause() {
        // Only a pause that ends the activity disarms the callback; an ordinary pause leaves it
        // armed.
        if (isFinishing()) {
            clearHandler();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        clearHandler();
        super.onDestroy();
    }

    @Override
    public void finish() {
        clearHandler();
        super.finish();
    }

    public static class UnexpectedTerminationHelper {
        private Runnable callback = Runnables.doNothing();

        public UnexpectedTerminationHelper(final Runnable callback) {
            this.callback = (callback == null) ? Runnables.doNothing() : callback;

            final Thread thread = Thread.currentThread();
            // Captured so that the new hook can chain to it and the earlier crash handling still
            // happens.
            final Thread.UncaughtExceptionHandler previousHandler = thread.getUncaughtExceptionHandler();

            // Runs the callback once before handing the exception on to the previous handler
            thread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(final Thread thread, final Throwable ex) {
                    Log.error("UnexpectedTerminationHelper", "thread=" + thread, ex);
                    final Runnable callback = UnexpectedTerminationHelper.this.callback;
                    // Cleared before running, so any later uncaught exception that reaches this
                    // hook finds a no-op.
                    clearCallback();
                    // Exceptions from the callback are swallowed so that the previous handler
                    // still receives the original throwable.
                    try {
                        callback.run();
                    } catch (Exception ignored) {
                    }
                    if (previousHandler != null) {
                        previousHandler.uncaughtException(thread, ex);
                    }
                }
            });
        }

        public void clearCallback() {
            callback = Runnables.doNothing();
        }
    }
}
