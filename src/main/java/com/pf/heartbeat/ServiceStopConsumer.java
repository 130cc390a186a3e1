/*
 * Stateless shared singleton whose accept() casts the value to HeartbeatService and passes it to
 * handleCnNotification; a value of another type throws ClassCastException.
 */
package com.pf.heartbeat;

final class ServiceStopConsumer implements io.reactivex.functions.Consumer {
    private static final ServiceStopConsumer INSTANCE = new ServiceStopConsumer();

    private ServiceStopConsumer() {
    }

    public static io.reactivex.functions.Consumer getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Object value) throws Exception {
        HeartbeatService.handleCnNotification((HeartbeatService) value);
    }
}
