package com.pf.heartbeat;

/**
 * Defers resetting the heartbeat for the captured work until run() runs; it calls a static method,
 * so no service instance is held.
 */
final class HeartbeatResetAction implements io.reactivex.functions.Action {
    private final PfWorkManager.Work work;

    private HeartbeatResetAction(PfWorkManager.Work work) {
        this.work = work;
    }

    public static io.reactivex.functions.Action create(PfWorkManager.Work work) {
        return new HeartbeatResetAction(work);
    }

    @Override
    public void run() throws Exception {
        PfWorkManager.recordSuccess(this.work.getConfig().getDataType().getPrefKey());
    }
}
