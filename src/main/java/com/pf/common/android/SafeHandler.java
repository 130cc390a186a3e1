package com.pf.common.android;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.pf.common.utility.Exceptions;

/**
 * Provides convenient way to handle uncaught exception in Handler.
 * <p/>
 * Exceptions thrown while dispatching a message are passed to a
 * {@link java.lang.Thread.UncaughtExceptionHandler}, which by default rethrows them.
 */
public class SafeHandler extends Handler {
    /**
     * Rethrows by default, so an error in a message still escapes dispatchMessage as it would with
     * a plain Handler.
     */
    private static final Thread.UncaughtExceptionHandler rethrowHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable throwable) {
            throw Exceptions.propagate(throwable);
        }
    };

    private Thread.UncaughtExceptionHandler uncaughtHandler = rethrowHandler;

    public SafeHandler() {
        // Binds to the calling thread's Looper, so that thread must have one.
        super();
    }

    public SafeHandler(Looper looper, Callback callback) {
        super(looper, callback);
    }

    @Override
    public void dispatchMessage(Message message) {
        try {
            super.dispatchMessage(message);
        } catch (Throwable t) {
            // Reports the looper's thread with the error. Whatever the handler throws is what
            // leaves dispatchMessage.
            uncaughtHandler.uncaughtException(getLooper().getThread(), t);
        }
    }
}
