package com.pf.common.utility;

/** Rethrows a checked failure as unchecked: {@code throw Exceptions.propagate(t)}. */
public final class Exceptions {
    private Exceptions() {
    }

    /**
     * Returns a RuntimeException as it is and wraps any other Exception; an Error is thrown at
     * once.
     */
    public static RuntimeException propagate(Throwable t) {
        if (t instanceof RuntimeException) {
            return (RuntimeException) t;
        }
        if (t instanceof Error) {
            throw (Error) t;
        }
        return new RuntimeException(t);
    }
}
