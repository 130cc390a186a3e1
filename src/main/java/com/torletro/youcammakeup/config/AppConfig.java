package com.torletro.youcammakeup.config;

import com.pf.common.AppContext;
import com.renvivel.beautycircle.R;

/**
 * Switches of the makeup app, set in its resources.
 */
public final class AppConfig {
    private static final AppConfig INSTANCE = new AppConfig();

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Whether looks are posted as plain posts, without uploading the look file.
     */
    public boolean isPostEnabled() {
        return AppContext.getContext().getResources().getBoolean(R.bool.ymk_post_enabled);
    }
}
