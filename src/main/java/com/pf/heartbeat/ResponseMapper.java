package com.pf.heartbeat;

/**
 * Stateless, so one shared instance is reused. Input that is not a retrofit2.Response throws
 * ClassCastException.
 */
final class ResponseMapper implements io.reactivex.functions.Function {
    private static final ResponseMapper INSTANCE = new ResponseMapper();

    private ResponseMapper() {
    }

    public static io.reactivex.functions.Function getInstance() {
        return INSTANCE;
    }

    @Override
    public Object apply(Object o) throws Exception {
        final retrofit2.Response<String> child = (retrofit2.Response<String>) o;
        return HeartbeatService.checkResponse(child);
    }
}
