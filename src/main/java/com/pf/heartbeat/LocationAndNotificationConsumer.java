/*
 * Handles the combined location-and-notification publish. It builds a notification work from the
 * latest provider and, only if that request completes, a location work, then records success for
 * the provider's type.
 */
package com.pf.heartbeat;

import com.pf.common.utility.Log;

import io.reactivex.functions.Consumer;

final class LocationAndNotificationConsumer implements Consumer<TargetNWorkManager>
{
    private static final LocationAndNotificationConsumer INSTANCE = new LocationAndNotificationConsumer();

    private LocationAndNotificationConsumer() {}

    public static Consumer<TargetNWorkManager> getInstance()
    {
        return LocationAndNotificationConsumer.INSTANCE;
    }

    @Override
    public void accept(final TargetNWorkManager manager) throws Exception
    {
        final PfWorkManager.WorkProvider workProvider = manager.getLocationAndNotificationWork();

        try
        {
            // Notification first: a false result, logged inside enqueueNotificationWork, skips the
            // location work and the success record.
            if (TargetNWorkManager.enqueueNotificationWork(manager, workProvider.createWork(PfWorkManager.DataType.NOTIFICATION)))
            {
                TargetNWorkManager.enqueueLocationWork(manager, workProvider.createWork(PfWorkManager.DataType.LOCATION));

                // Reached whenever the notification step completed, even if location failed,
                // because enqueueLocationWork logs its errors instead of throwing. The key is the
                // provider's data type, not NOTIFICATION or LOCATION.
                PfWorkManager.recordSuccess(workProvider.getConfig().getDataType().getPrefKey());
            }
        }
        catch (Throwable t)
        {
            Log.error("PfWorkManagerTargetN", "", t);
        }
    }
}
