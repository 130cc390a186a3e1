package com.pf.heartbeat;

/**
 * This is a stateless shared singleton. The value must be a HeartbeatService, or the cast throws
 * ClassCastException.
 */
final class ServiceTimeoutConsumer implements io.reactivex.b.e {
    private static final ServiceTimeoutConsumer INSTANCE = new ServiceTimeoutConsumer();

    private ServiceTimeoutConsumer() {
    }

    public static io.reactivex.b.e getInstance() {
        return INSTANCE;
    }

    @Override
    public void a(Object value) throws Exception {
        HeartbeatService.onServiceTimeout((HeartbeatService) value);
    }
}
