package com.pf.heartbeat;

import android.content.Context;

/**
 * This is a stateless shared singleton. The value passed to a() must be a Context, or the cast
 * throws ClassCastException.
 */
final class ContextConsumer implements io.reactivex.b.e {
    private static final ContextConsumer INSTANCE = new ContextConsumer();

    private ContextConsumer() {
    }

    public static io.reactivex.b.e getInstance() {
        return INSTANCE;
    }

    @Override
    public void a(Object value) throws Exception {
        HeartbeatService.handleContext((Context) value);
    }
}
