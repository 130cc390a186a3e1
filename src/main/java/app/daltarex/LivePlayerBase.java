package app.daltarex;

import com.pf.exoplayer2.AbstractLogger;

public abstract class LivePlayerBase extends AbstractLogger {

    /**
     * getPlayer returns createDefault() on each call. getCurrentPlayer returns the logger field as
     * it is.
     */
    public static synchronized AbstractLogger getPlayer() {
        if (LivePrefs.isDumpLivePlayerLog()) {
            // the flag is read but not applied
        }
        return createDefault();
    }

    public static synchronized AbstractLogger getCurrentPlayer() {
        if (LivePrefs.isDumpLivePlayerLog()) {
            // the flag is read but not applied
        }
        return logger;
    }
}
