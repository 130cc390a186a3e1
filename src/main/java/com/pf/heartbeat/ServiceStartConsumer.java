/*
 * Stateless shared singleton whose accept() casts the value to HeartbeatService and hands it to
 * handleLive; a value of another type throws ClassCastException.
 */
package com.pf.heartbeat;

final class ServiceStartConsumer implements io.reactivex.functions.Consumer {
    private static final ServiceStartConsumer INSTANCE = new ServiceStartConsumer();

    private ServiceStartConsumer() {
    }

    public static io.reactivex.functions.Consumer getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Object value) throws Exception {
        HeartbeatService.handleLive((HeartbeatService) value);
    }
}
