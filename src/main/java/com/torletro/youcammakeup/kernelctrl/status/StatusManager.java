package com.torletro.youcammakeup.kernelctrl.status;

import com.pf.ymk.model.MakeupMode;

/**
 * The editor's current state: which makeup group is being edited.
 */
public final class StatusManager {
    private static final StatusManager INSTANCE = new StatusManager();
    private volatile MakeupMode currentMode = MakeupMode.UNDEFINED;

    public static StatusManager getInstance() {
        return INSTANCE;
    }

    public MakeupMode getCurrentMode() {
        return currentMode;
    }

    public void setCurrentMode(MakeupMode mode) {
        currentMode = mode;
    }
}
