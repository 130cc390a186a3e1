package com.pf.common.utility;

import com.pf.common.AppContext;

/**
 * The state of the app as a whole.
 */
public final class AppState {
    private AppState() {
    }

    /** True once the Application has started and set the app's context. */
    public static boolean isReady() {
        return AppContext.getContext() != null;
    }
}
