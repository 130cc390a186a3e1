package com.pf.heartbeat;

/**
 * Defers releasing the heartbeat for the captured work until run() runs; it calls a static method,
 * so no service instance is held.
 */
final class ReleaseHeartbeatAction implements io.reactivex.functions.Action {
    private final PfWorkManager.Work work;

    private ReleaseHeartbeatAction(PfWorkManager.Work work) {
        this.work = work;
    }

    public static io.reactivex.functions.Action create(PfWorkManager.Work work) {
        return new ReleaseHeartbeatAction(work);
    }

    @Override
    public void run() throws Exception {
        PfWorkManager.recordSuccess(this.work.getConfig().getDataType().getPrefKey());
    }
}
