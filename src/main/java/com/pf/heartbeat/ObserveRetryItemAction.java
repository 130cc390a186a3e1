package com.pf.heartbeat;

import io.reactivex.functions.Action;

/**
 * Runs after recordLocation in LocationConsumer. It records the time as the item's last ping.
 */
final class ObserveRetryItemAction implements Action
{
    private final PfWorkManager.Work workItem;

    private ObserveRetryItemAction(final PfWorkManager.Work item)
    {
        workItem = item;
    }

    public static Action create(final PfWorkManager.Work item)
    {
        return new ObserveRetryItemAction(item);
    }

    @Override
    public void run() throws Exception
    {
        PfWorkManager.recordSuccess(workItem.getConfig().getDataType().getPrefKey());
    }
}
