/*
 * Stateless shared singleton whose accept() casts the value to HeartbeatService and passes it to
 * handleNotification; a value of any other type throws ClassCastException.
 */
package com.pf.heartbeat;

final class ServiceBindConsumer implements io.reactivex.functions.Consumer {
    private static final ServiceBindConsumer INSTANCE = new ServiceBindConsumer();

    private ServiceBindConsumer() {
    }

    public static io.reactivex.functions.Consumer getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Object value) throws Exception {
        HeartbeatService.handleNotification((HeartbeatService) value);
    }
}
