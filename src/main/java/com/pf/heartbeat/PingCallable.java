/*
 * Performs a single init request with the given params through PfWorkManager.config.requestInit,
 * after logging them.
 */
package com.pf.heartbeat;

import com.pf.common.utility.Log;

import java.util.Map;
import java.util.concurrent.Callable;

final class PingCallable implements Callable<Object>
{
    private final Map params;

    private PingCallable(final Map params)
    {
        this.params = params;
    }

    public static Callable<Object> create(final Map params)
    {
        return new PingCallable(params);
    }

    @Override
    public Object call() throws Exception
    {
        // Prints the whole map, including any "_reftime" and "_retry" entries added by its
        // callers.
        Log.debug("PfWorkManagerTargetN", "ping " + params);
        return PfWorkManager.config.requestInit(params);
    }
}
