/*
 * Stateless shared singleton whose accept() casts the value to HeartbeatService and hands it to
 * handleFlush; a value of another type throws ClassCastException.
 */
package com.pf.heartbeat;

final class ServiceRetryConsumer implements io.reactivex.functions.Consumer {
    private static final ServiceRetryConsumer INSTANCE = new ServiceRetryConsumer();

    private ServiceRetryConsumer() {
    }

    public static io.reactivex.functions.Consumer getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Object value) throws Exception {
        HeartbeatService.handleFlush((HeartbeatService) value);
    }
}
