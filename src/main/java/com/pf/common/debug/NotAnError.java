package com.pf.common.debug;

/**
 * Logged beside a warning only to carry the stack trace of the place that logged it; nothing
 * throws it.
 */
public class NotAnError extends Throwable {
    public NotAnError() {
    }

    public NotAnError(String message) {
        super(message);
    }
}
