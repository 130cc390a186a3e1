package com.pf.heartbeat;

/**
 * Defers resetting the heartbeat for the captured work until a() runs; it calls a static method,
 * so no service instance is held.
 */
final class HeartbeatResetAction implements io.reactivex.b.a_2 {
    private final PfWorkManager.Work work;

    private HeartbeatResetAction(PfWorkManager.Work work) {
        this.work = work;
    }

    public static io.reactivex.b.a_2 create(PfWorkManager.Work work) {
        return new HeartbeatResetAction(work);
    }

    @Override
    public void a() throws Exception {
        HeartbeatService.resetHeartbeat(this.work);
    }
}
