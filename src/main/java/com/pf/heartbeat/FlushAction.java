package com.pf.heartbeat;

import io.reactivex.functions.Action;

/**
 * Attaches observers after the CN notification request, when the item's data type asks for it.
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
        TargetNWorkManager.observeWorkResults(workItem.getConfig().getDataType().shouldObserveWork());
    }
}
