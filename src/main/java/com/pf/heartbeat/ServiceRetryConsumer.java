package com.pf.heartbeat;

/**
 * This is a stateless shared singleton. The value must be a HeartbeatService, or the cast throws
 * ClassCastException.
 */
final class ServiceRetryConsumer implements io.reactivex.b.e {
    private static final ServiceRetryConsumer INSTANCE = new ServiceRetryConsumer();

    private ServiceRetryConsumer() {
    }

    public static io.reactivex.b.e getInstance() {
        return INSTANCE;
    }

    @Override
    public void a(Object value) throws Exception {
        HeartbeatService.onServiceRetry((HeartbeatService) value);
    }
}
