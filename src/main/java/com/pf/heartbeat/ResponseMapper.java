package com.pf.heartbeat;

/**
 * Stateless, so one shared instance is reused. Input that is not a retrofit2.l throws
 * ClassCastException.
 */
final class ResponseMapper implements io.reactivex.b.f {
    private static final ResponseMapper INSTANCE = new ResponseMapper();

    private ResponseMapper() {
    }

    public static io.reactivex.b.f getInstance() {
        return INSTANCE;
    }

    @Override
    public Object a(Object o) throws Exception {
        final retrofit2.l<String> child = (retrofit2.l<String>) o;
        return HeartbeatService.checkResponse(child);
    }
}
