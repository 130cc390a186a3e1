package com.torletro.youcammakeup;

import android.support.annotation.UiThread;

import com.torletro.youcammakeup.unit.UnitListener;
import com.pf.common.utility.Throttler;

/**
 * Interface for a target object which requires an {@link android.app.Activity}.
 */
public interface ActivityAwareTarget extends ActivityProvider, UnitListener, Throttler.ThrottlerProvider {
    /**
     * Annotated for the UI thread, so callers must already be on it.
     */
    @UiThread
    boolean postOnUiThread(Runnable runnable);
}
