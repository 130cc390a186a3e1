package com.pf.common.guava;

import android.support.annotation.NonNull;

import com.google.common.base.Function;
import com.google.common.util.concurrent.AsyncFunction;
import com.google.common.util.concurrent.ForwardingListenableFuture;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.MoreExecutors;

/**
 * Wraps a ListenableFuture so Guava's static chaining helpers can be called fluently. Each step
 * returns a new ChainedFuture.
 */
public final class ChainedFuture<V> extends ForwardingListenableFuture.SimpleForwardingListenableFuture<V>  {

    /**
     * Creates a new {@code ChainedFuture} wrapping the given future.
     */
    private ChainedFuture(ListenableFuture<V> delegate) {
        super(delegate);
    }

    /**
     * Converts the given {@code Future} into a {@code ChainedFuture}.
     * <p/>
     * <p>If the delegate is already a {@code ChainedFuture}, it is returned directly. Otherwise, a
     * new {@code ChainedFuture} wrapping it is created.
     */
    public static <V> ChainedFuture<V> from(ListenableFuture<V> future) {
        // Avoids stacking wrappers. The cast keeps V because the argument is already typed
        // ListenableFuture<V>.
        return (future instanceof  ChainedFuture) ?
                (ChainedFuture<V>) future :
                new ChainedFuture<V>(future);
    }

    /**
     * The fallback runs only for failures of exceptionType, and its value becomes the result.
     * Other failures pass through unchanged.
     */
    public <X extends Throwable> ChainedFuture<V> catching(
            Class<X> exceptionType, Function<? super X, ? extends V> fallback) {
        return from(Futures.catching(delegate(), exceptionType, fallback, MoreExecutors
                .directExecutor()));
    }

    public <O> ChainedFuture<O> transform(Function<? super V, ? extends O> function) {
        return from(Futures.transform(delegate(), function, MoreExecutors.directExecutor()));
    }

    /**
     * The function returns a future, and the chain completes with that future's outcome rather
     * than with a nested future.
     */
    public <O> ChainedFuture<O> transformAsync(AsyncFunction<? super V, ? extends O> asyncFunction) {
        return from(Futures.transformAsync(delegate(), asyncFunction, MoreExecutors.directExecutor()));
    }


    /**
     * Registers separate success and failure callbacks to be run when the {@code Future}'s
     * computation is {@linkplain java.util.concurrent.Future#isDone() complete} or, if the computation is already
     * complete, immediately.
     * <p/>
     * <p>The callback is run on {@link com.pf.common.concurrent.CallingThread#MAIN}
     *
     * @param callback the callback to invoke when the {@code Future} completes
     * @see FutureUtils#addCallback(ListenableFuture, FutureCallback)
     * @see FutureUtils#addCallbackOn(ListenableFuture, FutureCallback, java.util.concurrent.Executor)
     */
    public ChainedFuture<V> addCallback(@NonNull FutureCallback<? super V> callback) {
        // The callback does not change the outcome. The returned chain completes with the same
        // value or failure as the future handed to FutureUtils.addCallback.
        return from(FutureUtils.addCallback(delegate(), callback));
    }
}
