/*
 * Binds a HeartbeatService instance to a work item so that a later call() invokes
 * buildLocationPing on that instance with that item and returns its result; nothing is built
 * earlier.
 */
package com.pf.heartbeat;

import java.util.concurrent.Callable;

final class HeartbeatSyncCallable implements Callable {
    private final HeartbeatService service;
    private final PfWorkManager.Work work;

    private HeartbeatSyncCallable(HeartbeatService heartbeatService, PfWorkManager.Work work) {
        this.service = heartbeatService;
        this.work = work;
    }

    public static Callable create(HeartbeatService heartbeatService, PfWorkManager.Work work) {
        return new HeartbeatSyncCallable(heartbeatService, work);
    }

    @Override
    public Object call() throws Exception {
        return this.service.buildLocationPing(this.work);
    }
}
