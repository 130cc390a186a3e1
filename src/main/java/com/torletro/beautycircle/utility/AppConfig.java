package com.torletro.beautycircle.utility;

import com.pf.common.AppContext;
import com.torletro.beautycircle.R;

/**
 * Switches of the app's parts, set in its resources.
 */
public final class AppConfig {
    private AppConfig() {
    }

    /**
     * Whether the brands of the init answer's brand list are shown, with their lives.
     */
    public static boolean isBrandListEnabled() {
        return AppContext.getContext().getResources().getBoolean(R.bool.bc_brand_list_enabled);
    }
}
