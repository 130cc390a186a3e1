package com.pf.heartbeat;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Defers HeartbeatService.sendInitRequest until call() runs, on whatever thread invokes it.
 */
final class ParamsCallable implements Callable {
    private final Map params;

    private ParamsCallable(Map params) {
        this.params = params;
    }

    public static Callable create(Map params) {
        return new ParamsCallable(params);
    }

    @Override
    public Object call() throws Exception {
        return HeartbeatService.ping(params);
    }
}
