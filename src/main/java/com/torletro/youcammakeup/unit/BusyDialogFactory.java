package com.torletro.youcammakeup.unit;

import android.app.Fragment;
import android.support.annotation.StringRes;

/**
 * Shows a busy indicator on the screen that holds a fragment; the screen must be a UnitListener.
 */
public final class BusyDialogFactory {
    /** Work shorter than this never shows the indicator. */
    private static final long SHOW_DELAY_MILLIS = 500;

    private final Fragment fragment;
    private final int messageResId;

    private BusyDialogFactory(Builder builder) {
        fragment = builder.fragment;
        messageResId = builder.messageResId;
    }

    public static Builder from(Fragment fragment) {
        return new Builder(fragment);
    }

    public BusySession show() {
        return ((UnitListener) fragment.getActivity()).showBusyIndicator(SHOW_DELAY_MILLIS, messageResId);
    }

    public static final class Builder {
        private final Fragment fragment;
        private int messageResId;

        private Builder(Fragment fragment) {
            this.fragment = fragment;
        }

        public Builder setMessage(@StringRes int messageResId) {
            this.messageResId = messageResId;
            return this;
        }

        public BusyDialogFactory build() {
            return new BusyDialogFactory(this);
        }
    }
}
