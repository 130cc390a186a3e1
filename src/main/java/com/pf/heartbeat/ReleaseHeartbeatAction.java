package com.pf.heartbeat;

/**
 * Defers releasing the heartbeat for the captured work until a() runs; it calls a static method,
 * so no service instance is held.
 */
final class ReleaseHeartbeatAction implements io.reactivex.b.a_2 {
    private final PfWorkManager.Work work;

    private ReleaseHeartbeatAction(PfWorkManager.Work work) {
        this.work = work;
    }

    public static io.reactivex.b.a_2 create(PfWorkManager.Work work) {
        return new ReleaseHeartbeatAction(work);
    }

    @Override
    public void a() throws Exception {
        HeartbeatService.releaseHeartbeat(this.work);
    }
}
