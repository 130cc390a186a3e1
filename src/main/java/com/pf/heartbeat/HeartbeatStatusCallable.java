/*
 * Wraps a work item so that a later call() runs the static HeartbeatService.createPing on it and
 * returns the ping; no service instance is captured.
 */
package com.pf.heartbeat;

import java.util.concurrent.Callable;

final class HeartbeatStatusCallable implements Callable {
    private final PfWorkManager.Work work;

    private HeartbeatStatusCallable(PfWorkManager.Work work) {
        this.work = work;
    }

    public static Callable create(PfWorkManager.Work work) {
        return new HeartbeatStatusCallable(work);
    }

    @Override
    public Object call() throws Exception {
        return HeartbeatService.createPing(this.work);
    }
}
