/*
 * Wraps a work item so that a later call() runs PfWorkManager.startLiveService on it and returns
 * that result, deferring the start until invocation.
 */
package com.pf.heartbeat;

import java.util.concurrent.Callable;

final class HeartbeatLoadCallable implements Callable {
    private final PfWorkManager.Work work;

    private HeartbeatLoadCallable(PfWorkManager.Work work) {
        this.work = work;
    }

    public static Callable create(PfWorkManager.Work work) {
        return new HeartbeatLoadCallable(work);
    }

    @Override
    public Object call() throws Exception {
        return PfWorkManager.startLiveService(this.work);
    }
}
