package com.torletro.youcammakeup.core;

/**
 * Holds the one makeup kernel of the app.
 */
public final class KernelManager {
    private static final MakeupKernel KERNEL = new MakeupKernel();

    private KernelManager() {
    }

    public static MakeupKernel getKernel() {
        return KERNEL;
    }
}
