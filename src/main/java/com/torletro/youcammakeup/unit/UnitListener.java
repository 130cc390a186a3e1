package com.torletro.youcammakeup.unit;

/**
 * A screen that can show a busy indicator while a unit works.
 */
public interface UnitListener {
    /**
     * Shows a busy indicator after delayMillis; closing the session hides it.
     */
    BusySession showBusyIndicator(long delayMillis, int messageResId);
}
