/*
 * Wraps a work item so that a later call() runs PfWorkManager.recordLocation on it and returns
 * that result; nothing runs until call() is invoked.
 */
package com.pf.heartbeat;

import java.util.concurrent.Callable;

final class HeartbeatCheckCallable implements Callable {
    private final PfWorkManager.Work work;

    private HeartbeatCheckCallable(PfWorkManager.Work work) {
        this.work = work;
    }

    public static Callable create(PfWorkManager.Work work) {
        return new HeartbeatCheckCallable(work);
    }

    @Override
    public Object call() throws Exception {
        return PfWorkManager.recordLocation(this.work);
    }
}
