/*
 * Wraps a work item so that a later call() runs PfWorkManager.recordLocation on it and returns
 * that result; nothing runs before call() is invoked.
 */
package com.pf.heartbeat;

import java.util.concurrent.Callable;

final class HeartbeatQueryCallable implements Callable {
    private final PfWorkManager.Work work;

    private HeartbeatQueryCallable(PfWorkManager.Work work) {
        this.work = work;
    }

    public static Callable create(PfWorkManager.Work work) {
        return new HeartbeatQueryCallable(work);
    }

    @Override
    public Object call() throws Exception {
        return PfWorkManager.recordLocation(this.work);
    }
}
