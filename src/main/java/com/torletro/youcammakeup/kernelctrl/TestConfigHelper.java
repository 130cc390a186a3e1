package com.torletro.youcammakeup.kernelctrl;

import com.torletro.youcammakeup.kernelctrl.preference.PreferenceHelper;

/**
 * Switches for testing the editor, read from its settings: PROFILING turns on the GPU frame
 * timing log.
 */
public final class TestConfigHelper {
    private static final TestConfigHelper INSTANCE = new TestConfigHelper();

    private TestConfigHelper() {
    }

    public static TestConfigHelper getInstance() {
        return INSTANCE;
    }

    public boolean isProfilingEnabled() {
        return PreferenceHelper.getBoolean("PROFILING", false);
    }
}
