/*
 * Wraps a work item so that a later call() runs PfWorkManager.flushEvents on it and returns that
 * result, deferring the flush until invocation.
 */
package com.pf.heartbeat;

import java.util.concurrent.Callable;

final class HeartbeatCountCallable implements Callable {
    private final PfWorkManager.Work work;

    private HeartbeatCountCallable(PfWorkManager.Work work) {
        this.work = work;
    }

    public static Callable create(PfWorkManager.Work work) {
        return new HeartbeatCountCallable(work);
    }

    @Override
    public Object call() throws Exception {
        return PfWorkManager.flushEvents(this.work);
    }
}
