/*
 * Invoked by TargetNWorkManager's cnNotificationSubject after a quiet minute, with the manager
 * whose CN notification work was published last; it blocks until the request and the success
 * record are done.
 */
package com.pf.heartbeat;

import com.pf.common.utility.Log;

import io.reactivex.Completable;
import io.reactivex.functions.Consumer;

/**
 * Sends the CN notification request, then runs FlushAction, which records the last ping.
 */
final class CnNotificationConsumer implements Consumer<TargetNWorkManager>
{
    private static final CnNotificationConsumer INSTANCE = new CnNotificationConsumer();

    private CnNotificationConsumer() {}

    public static Consumer<TargetNWorkManager> getInstance()
    {
        return CnNotificationConsumer.INSTANCE;
    }

    @Override
    public void accept(final TargetNWorkManager manager) throws Exception
    {
        final PfWorkManager.Work work = manager.getCnNotificationWork();

        try
        {
            // andThen subscribes to FlushAction only after the request completes, so a failed
            // request records nothing; blockingAwait holds the debounce thread until the chain
            // ends.
            manager
                .buildCnNotificationCompletable(work)
                .andThen
                (
                    Completable.fromAction
                    (
                        FlushAction.create(work)
                    )
                )
                .blockingAwait()
            ;
        }
        catch (Throwable t)
        {
            // Logged, not rethrown: an exception leaving accept would end the subject's
            // subscription, and later publishes would go unhandled.
            Log.error("PfWorkManagerTargetN", "", t);
        }
    }
}
