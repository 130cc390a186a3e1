package com.pf.heartbeat;

import io.reactivex.functions.Action;

/**
 * Runs after the notification request in NotificationConsumer. It records the time as the item's
 * last ping.
 */
final class ObserveItemAction implements Action
{
    private final PfWorkManager.Work workItem;

    private ObserveItemAction(final PfWorkManager.Work item)
    {
        workItem = item;
    }

    public static Action create(final PfWorkManager.Work item)
    {
        return new ObserveItemAction(item);
    }

    @Override
    public void run() throws Exception
    {
        PfWorkManager.recordSuccess(workItem.getConfig().getDataType().getPrefKey());
    }
}
