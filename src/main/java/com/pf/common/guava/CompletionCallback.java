package com.pf.common.guava;

import com.google.common.util.concurrent.FutureCallback;

/**
 * A variant of the Guava's FutureCallback with an onComplete method.
 */
public interface CompletionCallback<V> extends FutureCallback<V> {
    /**
     * When wrapped by FutureUtils.asFutureCallback, runs after onSuccess or onFailure, even if
     * they throw.
     */
    void onComplete();
}
