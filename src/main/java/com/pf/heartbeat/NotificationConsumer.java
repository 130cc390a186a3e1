/*
 * Called by TargetNWorkManager's notificationSubject after one minute with no new NOTIFICATION
 * publish. It sends the latest notification request, with its retries, and records success once it
 * completes.
 */
package com.pf.heartbeat;

import com.pf.common.utility.Log;

import io.reactivex.Completable;
import io.reactivex.functions.Consumer;

final class NotificationConsumer implements Consumer<TargetNWorkManager>
{
    private static final NotificationConsumer INSTANCE = new NotificationConsumer();

    private NotificationConsumer() {}

    public static Consumer<TargetNWorkManager> getInstance()
    {
        return NotificationConsumer.INSTANCE;
    }

    @Override
    public void accept(final TargetNWorkManager manager) throws Exception
    {
        final PfWorkManager.Work work = manager.getNotificationWork();

        try
        {
            // The request is built lazily and only sent by blockingAwait. ObserveItemAction runs
            // only if every attempt chain ends in completion.
            manager
                .buildNotificationCompletable(work)
                .andThen
                (
                    Completable.fromAction
                    (
                        ObserveItemAction.create(work)
                    )
                )
                .blockingAwait()
            ;
        }
        catch (Throwable t)
        {
            // Covers a bad response after the last retry too; logging it keeps the subscription
            // alive.
            Log.error("PfWorkManagerTargetN", "", t);
        }
    }
}
