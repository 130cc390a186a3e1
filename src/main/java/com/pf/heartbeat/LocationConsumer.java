/*
 * Called by TargetNWorkManager's locationSubject after a quiet minute. It records location for the
 * latest location work, then marks that work's data type as successful.
 */
package com.pf.heartbeat;

import com.pf.common.utility.Log;

import io.reactivex.Completable;
import io.reactivex.functions.Consumer;

final class LocationConsumer implements Consumer<TargetNWorkManager>
{
    private static final LocationConsumer INSTANCE = new LocationConsumer();

    private LocationConsumer() {}

    public static Consumer<TargetNWorkManager> getInstance()
    {
        return LocationConsumer.INSTANCE;
    }

    @Override
    public void accept(final TargetNWorkManager manager) throws Exception
    {
        final PfWorkManager.Work work = manager.getLocationWork();

        try
        {
            // ObserveRetryItemAction is subscribed only after recordLocation completes, so a
            // failure records no success; blockingAwait keeps the debounce thread until both steps
            // end.
            PfWorkManager.recordLocation(work)
                .andThen
                (
                    Completable.fromAction
                    (
                        ObserveRetryItemAction.create(work)
                    )
                )
                .blockingAwait()
            ;
        }
        catch (Throwable t)
        {
            // Swallowed after logging so later location publishes are still delivered.
            Log.error("PfWorkManagerTargetN", "", t);
        }
    }
}
