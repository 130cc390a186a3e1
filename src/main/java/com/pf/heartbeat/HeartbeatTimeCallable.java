/*
 * Wraps a work item so that a later call() runs the static HeartbeatService.createDirectPing on it
 * and returns the ping; no service instance is captured.
 */
package com.pf.heartbeat;

import java.util.concurrent.Callable;

final class HeartbeatTimeCallable implements Callable {
    private final PfWorkManager.Work work;

    private HeartbeatTimeCallable(PfWorkManager.Work work) {
        this.work = work;
    }

    public static Callable create(PfWorkManager.Work work) {
        return new HeartbeatTimeCallable(work);
    }

    @Override
    public Object call() throws Exception {
        return HeartbeatService.createDirectPing(this.work);
    }
}
