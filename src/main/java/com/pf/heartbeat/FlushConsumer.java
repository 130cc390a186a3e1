/*
 * Called by TargetNWorkManager's flushSubject once a minute passes with no new FLUSH publish. It
 * takes the manager's latest flush work and waits for PfWorkManager.flushEvents on it to finish.
 */
package com.pf.heartbeat;

import com.pf.common.utility.Log;

import io.reactivex.functions.Consumer;

final class FlushConsumer implements Consumer<TargetNWorkManager>
{
    private static final FlushConsumer INSTANCE = new FlushConsumer();

    private FlushConsumer() {}

    public static Consumer<TargetNWorkManager> getInstance()
    {
        return FlushConsumer.INSTANCE;
    }

    @Override
    public void accept(final TargetNWorkManager manager) throws Exception
    {
        PfWorkManager.Work work = manager.getFlushWork();

        try
        {
            PfWorkManager.flushEvents(work).blockingAwait();
        }
        catch (Throwable t)
        {
            // Logged and swallowed, so a failed flush does not end the subject's subscription.
            Log.error("PfWorkManagerTargetN", "", t);
        }
    }
}
