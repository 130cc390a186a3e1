/*
 * Stateless shared singleton whose accept() casts the value to HeartbeatService and passes it to
 * handleLocation; a value of any other type throws ClassCastException.
 */
package com.pf.heartbeat;

final class ServiceErrorConsumer implements io.reactivex.functions.Consumer {
    private static final ServiceErrorConsumer INSTANCE = new ServiceErrorConsumer();

    private ServiceErrorConsumer() {
    }

    public static io.reactivex.functions.Consumer getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Object value) throws Exception {
        HeartbeatService.handleLocation((HeartbeatService) value);
    }
}
