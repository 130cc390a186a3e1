package com.pf.common.utility;

import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import java.util.AbstractList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * A List-like view over an immutable list loaded asynchronously.
 * <p>
 * Use this class for a read-only view of a list that is loaded asynchronously from
 * a bottleneck resource.
 *
 * @param <T> The list element type.
 */
public class AsyncList<T> extends AbstractList<T> {
    private List<? extends T> items;
    private CallbackTask<?, ?, List<? extends T>> task;

    /**
     * Create an AsyncList that loads items in the background asynchronously. If the callback
     * throws an exception, the {@link #onLoadFailed(Throwable)} is called on the main thread.
     *
     * @param loader Loads the list elements.
     */
    @MainThread
    public AsyncList(@NonNull final Callable<? extends List<? extends T>> loader) {
        // Until a load succeeds, the list is empty: size() is 0 and get() throws
        // IndexOutOfBoundsException. On success the whole list is swapped in at once, never
        // merged.
        items = Collections.emptyList();
        // AsyncTask requires construction and execute() on the main thread, so every callback
        // below also runs there.
        new CallbackTask<Void, Void, List<? extends T>>() {
            @Override
            protected void onPreExecute() {
                task = this;
            }

            @Override
            protected List<? extends T> compute(Void... params) throws Throwable {
                return loader.call();
            }

            @Override
            protected void onSuccess(List<? extends T> result) {
                items = result;
                onLoaded();
            }

            @Override
            protected void onError(Throwable t) throws Throwable {
                onLoadFailed(t);
            }

            @Override
            protected void onFinished(List<? extends T> result) {
                task = null;
                onLoadFinished();
            }
        }.execute();
    }

    /** Called if loading the items fails. */
    @MainThread
    protected void onLoadFailed(Throwable t) throws Throwable {
        // By default the failure is rethrown on the main thread. onLoadFinished still runs first,
        // because CallbackTask calls onFinished in a finally block. Override this to handle the
        // error instead.
        throw Exceptions.propagate(t);
    }

    /** Called after the items were loaded successfully. */
    @MainThread
    protected void onLoaded() {
    }

    /** Called when the load operation has finished, successfully or not. */
    @MainThread
    protected void onLoadFinished() {
    }

    @Override
    public T get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }
}
