package com.pf.heartbeat;

/**
 * Defers stopping the heartbeat for the captured work until run() runs; it calls a static method, so
 * no service instance is held.
 */
final class StopHeartbeatAction implements io.reactivex.functions.Action {
    private final PfWorkManager.Work work;

    private StopHeartbeatAction(PfWorkManager.Work work) {
        this.work = work;
    }

    public static io.reactivex.functions.Action create(PfWorkManager.Work work) {
        return new StopHeartbeatAction(work);
    }

    @Override
    public void run() throws Exception {
        PfWorkManager.recordSuccess(this.work.getConfig().getDataType().getPrefKey());
    }
}
