package com.pf.heartbeat;

import android.content.Context;

/**
 * This is a stateless shared singleton. The value passed to accept() must be a Context, or the cast
 * throws ClassCastException.
 */
final class ContextConsumer implements io.reactivex.functions.Consumer {
    private static final ContextConsumer INSTANCE = new ContextConsumer();

    private ContextConsumer() {
    }

    public static io.reactivex.functions.Consumer getInstance() {
        return INSTANCE;
    }

    @Override
    public void accept(Object value) throws Exception {
        HeartbeatService.startRecheck((Context) value);
    }
}
