/*
 * Retry test that keeps the params map it was created with and passes it, with the try count and
 * the error, to HeartbeatService.shouldRetry on every call.
 */
package com.pf.heartbeat;

import io.reactivex.functions.BiPredicate;

import java.util.Map;

/**
 * Delegates the retry decision to HeartbeatService.shouldRetry with the given params.
 */
final class HeartbeatRetryPredicate implements BiPredicate<Integer, Throwable>
{
    /**
     * Held by reference, so any change shouldRetry makes to the map is seen by later calls and by
     * other holders of it.
     */
    private final Map params;

    private HeartbeatRetryPredicate(final Map params)
    {
        this.params = params;
    }

    public static BiPredicate<Integer, Throwable> create(final Map params)
    {
        return new HeartbeatRetryPredicate(params);
    }

    @Override
    public boolean test(final Integer tries, final Throwable error) throws Exception
    {
        return HeartbeatService.shouldRetry(params, tries, error);
    }
}
