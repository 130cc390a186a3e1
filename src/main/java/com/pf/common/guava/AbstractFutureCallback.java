/*
 * Base for completion callbacks that rethrow failures instead of handling them: onFailure attaches
 * the error as the cause of a held exception and propagates it, and asListenable wraps the
 * instance so onComplete runs afterwards.
 */
package com.pf.common.guava;

import com.google.common.util.concurrent.FutureCallback;
import com.pf.common.utility.Exceptions;

@Deprecated
public abstract class AbstractFutureCallback<V> implements CompletionCallback<V>  {

    private final FutureCallbackException failure = new FutureCallbackException();

    @Override
    public void onComplete() {
        // Override this method to perform clean-up.
    }

    @Override
    public void onFailure(Throwable t) {
        failure.initCause(t);
        throw Exceptions.propagate(failure);
    }

    public final FutureCallback<V> asListenable() {
        return FutureUtils.asFutureCallback(this);
    }

    private static class FutureCallbackException extends RuntimeException {};
}
