package com.torletro.youcammakeup;

import com.renvivel.beautycircle.R;

/** Names of the app's resources as the makeup code reads them. */
public final class AppResources {
    private AppResources() {
    }

    public static final class Styleable {
        private Styleable() {
        }

        public static final int[] ExtrasItemViewArgs = R.styleable.ExtrasItemViewArgs;
    }
}
