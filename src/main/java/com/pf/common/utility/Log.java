package com.pf.common.utility;

/**
 * The app's log, written to Android's log. A message may be any object; a Throwable given as the
 * message is logged with its stack trace.
 */
public final class Log {
    private Log() {
    }

    public static void verbose(String tag, Object message) {
        print(android.util.Log.VERBOSE, tag, message, null);
    }

    public static void debug(String tag, Object message) {
        print(android.util.Log.DEBUG, tag, message, null);
    }

    public static void debug(String tag, Object message, Throwable t) {
        print(android.util.Log.DEBUG, tag, message, t);
    }

    public static void info(String tag, Object message) {
        print(android.util.Log.INFO, tag, message, null);
    }

    public static void info(String tag, Object message, Throwable t) {
        print(android.util.Log.INFO, tag, message, t);
    }

    public static void warn(String tag, Object message) {
        print(android.util.Log.WARN, tag, message, null);
    }

    public static void warn(String tag, Object message, Throwable t) {
        print(android.util.Log.WARN, tag, message, t);
    }

    public static void error(String tag, Object message) {
        print(android.util.Log.ERROR, tag, message, null);
    }

    public static void error(String tag, Object message, Throwable t) {
        print(android.util.Log.ERROR, tag, message, t);
    }

    /** Logs at info level, whatever the build. */
    public static void log(String tag, Object message) {
        print(android.util.Log.INFO, tag, message, null);
    }

    public static void log(String tag, Object message, Throwable t) {
        print(android.util.Log.INFO, tag, message, t);
    }

    public static void logException(String tag, Throwable t) {
        print(android.util.Log.ERROR, tag, "", t);
    }

    private static void print(int priority, String tag, Object message, Throwable t) {
        if (t == null && message instanceof Throwable) {
            t = (Throwable) message;
            message = "";
        }
        String text = String.valueOf(message);
        if (t != null) {
            text += '\n' + android.util.Log.getStackTraceString(t);
        }
        android.util.Log.println(priority, tag, text);
    }
}
