/*
 * Provides a process-wide logger whose default writes debug lines to the log, each tagged with the
 * logger instance's hash code. log and flush take a lock on the static dateFormat object, so calls
 * from every logger instance are serialized.
 */
package com.pf.exoplayer2;

import com.pf.common.utility.Log;

import java.text.SimpleDateFormat;
import java.util.Locale;

public abstract class AbstractLogger {
    protected static final SimpleDateFormat dateFormat =
            new SimpleDateFormat("yyyyMMdd-HHmmss.SSS", Locale.US);
    /**
     * Created once when the class is initialized; getInstance always returns this same
     * LogcatLogger.
     */
    protected static final AbstractLogger logger = createDefault();

    public final void log(String message) {
        synchronized (dateFormat) {
            doLog(message);
        }
    }

    public final void flush() {
        synchronized (dateFormat) {
            doFlush();
        }
    }

    public static synchronized AbstractLogger getInstance() {
        return logger;
    }

    protected static synchronized AbstractLogger createDefault() {
        return new LogcatLogger();
    }

    protected abstract void doLog(String message);
    protected abstract void doFlush();

    private static class LogcatLogger extends AbstractLogger {

        LogcatLogger() {

        }

        @Override
        protected void doLog(String message) {
            Log.debug("Logger", "[" + hashCode() + "] " + message);
        }

        @Override
        protected void doFlush() {

        }
    }
}
