/*
 * Runs after TargetNWorkManager's three-minute init debounce. An init request enqueues a one-time
 * CheckAllWorker under a unique name. Every request then re-attaches the observer that restores
 * the periodic check-all job, and lets observeWorkResults attach the log observers.
 */
package com.pf.heartbeat;

import com.pf.common.utility.Log;

import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import android.arch.lifecycle.LiveData;
import androidx.work.WorkManager;
import androidx.work.WorkStatus;

import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

final class RecheckConsumer implements Consumer<Boolean>
{
    /**
     * Singleton so the stored LiveData below persists across calls.
     */
    private static final RecheckConsumer INSTANCE = new RecheckConsumer();

    /**
     * The LiveData last observed, kept so its observer can be removed before a fresh one is
     * attached; null before the first call.
     */
    private LiveData<List<WorkStatus>> checkAllStatuses;

    private RecheckConsumer() {}

    public static Consumer<Boolean> getInstance()
    {
        return RecheckConsumer.INSTANCE;
    }

    @Override
    public void accept(final Boolean isInit) throws Exception
    {
        try
        {
            Log.debug("PfWorkManagerTargetN", "Recheck! IsInit: " + isInit);

            // A null isInit would throw on unboxing; that is caught below and logged.
            if (isInit)
            {
                OneTimeWorkRequest recheck = new OneTimeWorkRequest.Builder(CheckAllWorker.class)
                        .addTag("PF_WORKMANAGER_INIT")
                        .setInitialDelay(0, TimeUnit.SECONDS)
                        .build();

                Log.debug("PfWorkManagerTargetN", "Enqueue init work.");
                // With KEEP, if work named PF_WORKMANAGER_INIT is still pending or running, this
                // request is dropped and the existing one stays.
                WorkManager.getInstance().beginUniqueWork
                        (
                                "PF_WORKMANAGER_INIT",
                                ExistingWorkPolicy.KEEP,
                                recheck
                        )
                        .enqueue();
            }

            // Reattached on every recheck, init or not, replacing the previous registration, so the
            // check-all job is restored whenever no work carries its tag.
            if (checkAllStatuses != null)
            {
                // Removing the observer from the old LiveData first stops an earlier instance from
                // also enqueueing check-all work when it updates.
                checkAllStatuses.removeObserver(PeriodicWorkObserver.getInstance());
            }
            checkAllStatuses = WorkManager.getInstance()
                    .getStatusesByTag("PF_WORKMANAGER_CHECK_ALL");
            checkAllStatuses.observeForever(PeriodicWorkObserver.getInstance());

            // Passes isInit on; only a true value attaches the log observers, and only once.
            TargetNWorkManager.observeWorkResults(isInit);
        }
        catch (Throwable t)
        {
            // Any failure here, including from the work manager calls, is logged and not rethrown,
            // which keeps initSubject's subscription alive.
            Log.error("PfWorkManagerTargetN", "Failed to enqueue recheck work!", t);
        }
    }
}
