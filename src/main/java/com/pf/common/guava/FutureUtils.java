package com.pf.common.guava;

import android.support.annotation.NonNull;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.Uninterruptibles;
import com.pf.common.collect.Preconditions;
import com.pf.common.concurrent.CallingThread;
import com.pf.common.utility.Exceptions;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public final class FutureUtils {
    /**
     * Register callbacks to be run when the {@code Future}'s computation is complete or, if the
     * computation is already complete, immediately.
     * <p/>
     * <p>The callback is run on {@link CallingThread#MAIN}.

     * @see FutureUtils#addCallbackOn(ListenableFuture, FutureCallback, Executor)
     */
    public static <V> ListenableFuture<V> addCallback(ListenableFuture<V> future,
                                             FutureCallback<? super V> callback) {
        // Callbacks registered this way always run on the main thread.
        return addCallbackOn(future, callback, CallingThread.MAIN);
    }

    /**
     * Register callbacks to be run when the {@code Future}'s computation is complete or, if the
     * computation is already complete, immediately.
     * <p/>
     * <p>The callback is run on the provided executor.
     */
    public static <V> ListenableFuture<V> addCallbackOn(ListenableFuture<V> future,
                                               FutureCallback<? super V> callback, Executor executor) {
        // A CompletionCallback is wrapped so its onComplete runs. Other callbacks are registered
        // as given.
        Futures.addCallback(
                future,
                callback instanceof CompletionCallback ?
                        asFutureCallback((CompletionCallback) callback)
                        : callback,
                executor
        );
        // The same future is returned so calls can be chained.
        return future;
    }

    /**
     * Wraps the CompletionCallback with a FutureCallback.
     * <p/>
     * The onComplete method of the CompletionCallback is invoked after onSuccess or onFailure.
     */
    public static <V> FutureCallback<V> asFutureCallback(@NonNull CompletionCallback<V> callback) {
        return new CallbackWrapper<V>(callback);
    }

    /**
     * Guarantees onComplete runs once after exactly one of onSuccess or onFailure.
     */
    private static class CallbackWrapper<V> implements FutureCallback<V> {
        private final CompletionCallback<V> delegate;

        CallbackWrapper(@NonNull CompletionCallback<V> delegate) {
            this.delegate = Preconditions.checkNotNull(delegate);
        }

        @Override
        public void onSuccess(V result) {
            // The finally block runs onComplete even if onSuccess throws. The original exception
            // still propagates unless onComplete itself throws, which replaces it.
            try {
                delegate.onSuccess(result);
            } finally {
                delegate.onComplete();
            }
        }

        @Override
        public void onFailure(Throwable error) {
            // Same ordering as onSuccess: onComplete always follows, and any exception from
            // onFailure is rethrown after clean-up.
            try {
                delegate.onFailure(error);
            } finally {
                delegate.onComplete();
            }
        }
    }

    /**
     * Method that returns same as {@link Uninterruptibles#getUninterruptibly(Future)}
     * except that it throws only unchecked exceptions.
     *
     * @param future A future as to get the values from, cannot be null.
     * @return The value of the future.
     */
    public static <V> V getUnchecked(Future<V> future) {
        try {
            // Blocks until done and keeps waiting through interrupts. A cancelled future still
            // ends with CancellationException.
            return Uninterruptibles.getUninterruptibly(future);
        } catch (ExecutionException e) {
            // Rethrows the task's own failure rather than the ExecutionException wrapper.
            throw Exceptions.propagate(e.getCause());
        }
    }
}
