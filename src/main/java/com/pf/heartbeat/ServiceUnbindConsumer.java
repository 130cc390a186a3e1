/*
 * Stateless shared singleton whose accept() casts the value to HeartbeatService and passes it to
 * handleLocationAndCnNotification; a value of another type throws ClassCastException.
 */
package com.pf.heartbeat;

final class ServiceUnbindConsumer implements io.reactivex.functions.Consumer {
    private static final ServiceUnbindConsumer INSTANCE = new ServiceUnbindConsumer();

    private ServiceUnbindConsumer() {
    }

    public static io.reactivex.functions.Consumer getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Object value) throws Exception {
        HeartbeatService.handleLocationAndCnNotification((HeartbeatService) value);
    }
}
