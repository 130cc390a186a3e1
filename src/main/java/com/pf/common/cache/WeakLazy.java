package com.pf.common.cache;

import android.support.annotation.NonNull;

import com.pf.common.utility.Exceptions;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Lazy object that holds weakly.
 *
 * @param <T> the type of the object to wrap
 */
public abstract class WeakLazy<T> {
    /**
     * Null until create() first returns non-null; afterwards the instance may be reclaimed, and
     * get() then creates a new one.
     */
    private Reference<T> value;

    /**
     * Wraps a newly created object. Subclasses may override this method to use a different {@link Reference}.
     * <p>
     * The default implementation in {@link WeakLazy} is to create a {@link WeakReference} to hold the object.
     *
     * @param value the object value
     * @return the newly created {@link Reference}
     */
    @NonNull
    protected Reference<T> createReference(T value) {
        return new WeakReference<>(value);
    }

    /**
     * Creates a new {@code T} instance; called when no previously created instance is still reachable.
     *
     * @return {@code T} instance
     * @throws Throwable any throwable raised while creating the instance
     */
    protected abstract T create() throws Throwable;

    /**
     * Returns the previously created {@code T} instance if it has not been reclaimed yet,
     * otherwise creates a new one through {@link #create()}.
     *
     * @return {@code T} instance
     */
    public final T get() {
        // There is no locking, so two threads calling get() at once may each call create().
        T result;

        if (value != null) {
            result = value.get();
            if (result != null) {
                return result;
            }
        }

        try {
            result = create();
            // A null result is returned but not kept, so the next get() calls create() again.
            if (result != null) {
                value = createReference(result);
            }
            return result;
        } catch (Throwable t) {
            // Checked throwables from create() leave through Exceptions.propagate, so get()
            // declares none.
            throw Exceptions.propagate(t);
        }
    }
}
