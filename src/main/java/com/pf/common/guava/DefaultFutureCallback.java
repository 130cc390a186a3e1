package com.pf.common.guava;

import com.pf.common.utility.Log;

/**
 * A callback that simply logs failures.
 */
public class DefaultFutureCallback<V> implements CompletionCallback<V> {
    /**
     * Results are ignored. Failures are only logged and never rethrown.
     */
    @Override
    public void onSuccess(V result) {

    }

    @Override
    public void onFailure(Throwable t) {
        Log.error("DefaultFutureCallback", "onFailure", t);
    }

    @Override
    public void onComplete() {
        // Override this method to perform clean-up.
    }
}
