package com.pf.heartbeat;

import io.reactivex.functions.Action;

/**
 * Records the time of a successful CN notification request as the item's last ping.
 */
final class FlushAction implements Action
{
    private final PfWorkManager.Work workItem;

    private FlushAction(final PfWorkManager.Work item)
    {
        workItem = item;
    }

    public static Action create(final PfWorkManager.Work item)
    {
        return new FlushAction(item);
    }

    @Override
    public void run() throws Exception
    {
        PfWorkManager.recordSuccess(workItem.getConfig().getDataType().getPrefKey());
    }
}
