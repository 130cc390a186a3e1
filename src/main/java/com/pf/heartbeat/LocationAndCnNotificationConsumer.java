/*
 * Handles a combined publish. From the latest provider it creates a CN notification work and, only
 * when that request completes, a location work. It then records the provider's own data type as a
 * success.
 */
package com.pf.heartbeat;

import com.pf.common.utility.Log;

import io.reactivex.functions.Consumer;

final class LocationAndCnNotificationConsumer implements Consumer<TargetNWorkManager>
{
    private static final LocationAndCnNotificationConsumer INSTANCE = new LocationAndCnNotificationConsumer();

    private LocationAndCnNotificationConsumer() {}

    public static Consumer<TargetNWorkManager> getInstance()
    {
        return LocationAndCnNotificationConsumer.INSTANCE;
    }

    @Override
    public void accept(final TargetNWorkManager manager) throws Exception
    {
        final PfWorkManager.WorkProvider workProvider = manager.getLocationAndCnNotificationWork();

        try
        {
            // enqueueCnNotificationWork logs any failure and returns false, which skips both the
            // location step and the success record.
            if (TargetNWorkManager.enqueueCnNotificationWork(manager, workProvider.createWork(PfWorkManager.DataType.CN_NOTIFICATION)))
            {
                TargetNWorkManager.enqueueLocationWork(manager, workProvider.createWork(PfWorkManager.DataType.LOCATION));

                // enqueueLocationWork swallows its own errors, so this runs even when location
                // recording failed. The key comes from the provider's config, not from either
                // created work.
                PfWorkManager.recordSuccess(workProvider.getConfig().getDataType().getPrefKey());
            }
        }
        catch (Throwable t)
        {
            Log.error("PfWorkManagerTargetN", "", t);
        }
    }
}
