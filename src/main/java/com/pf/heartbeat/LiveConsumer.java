/*
 * Called by TargetNWorkManager's liveSubject after one minute with no new LIVE publish. It starts
 * the live service for the latest live work and blocks until PfWorkManager.startLiveService
 * completes.
 */
package com.pf.heartbeat;

import com.pf.common.utility.Log;

import io.reactivex.functions.Consumer;

final class LiveConsumer implements Consumer<TargetNWorkManager>
{
    private static final LiveConsumer INSTANCE = new LiveConsumer();

    private LiveConsumer() {}

    public static Consumer<TargetNWorkManager> getInstance()
    {
        return LiveConsumer.INSTANCE;
    }

    @Override
    public void accept(final TargetNWorkManager manager) throws Exception
    {
        PfWorkManager.Work work = manager.getLiveWork();

        try
        {
            PfWorkManager.startLiveService(work).blockingAwait();
        }
        catch (Throwable t)
        {
            // A failure is only logged, which leaves the subscription open for the next publish.
            Log.error("PfWorkManagerTargetN", "", t);
        }
    }
}
