/*
 * Defers building a flush ping. Nothing happens at create time; each call asks the stored
 * HeartbeatService to build one for the stored work item and returns the result unchanged.
 */
package com.pf.heartbeat;

import java.util.concurrent.Callable;

final class HeartbeatWorkCallable implements Callable<Object>
{
    private final HeartbeatService service;

    private final PfWorkManager.Work workItem;

    private HeartbeatWorkCallable(final HeartbeatService service, final PfWorkManager.Work item)
    {
        this.service  = service;

        workItem = item;
    }

    public static Callable<Object> create(final HeartbeatService service, final PfWorkManager.Work item)
    {
        return new HeartbeatWorkCallable(service, item);
    }

    @Override
    public Object call() throws Exception
    {
        // Built anew on each call; nothing is cached between calls.
        return service.buildFlushPing(workItem);
    }
}
