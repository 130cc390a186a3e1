package com.pf.heartbeat;

import android.arch.lifecycle.Observer;

import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import androidx.work.WorkManager;
import androidx.work.WorkStatus;

import java.util.List;

/**
 * Keeps the daily check-all job present. It re-enqueues it when no status exists under the
 * PF_WORKMANAGER_CHECK_ALL tag.
 */
final class PeriodicWorkObserver implements Observer<List<WorkStatus>>
{
    private static final PeriodicWorkObserver INSTANCE = new PeriodicWorkObserver();

    private PeriodicWorkObserver() {}

    public static Observer<List<WorkStatus>> getInstance()
    {
        return PeriodicWorkObserver.INSTANCE;
    }

    @Override
    public void onChanged(List<WorkStatus> snapshot)
    {
        // Any non-empty snapshot blocks re-enqueueing, even one whose entries are all cancelled.
        // alpha02 has no unique periodic work: the request's tag, which RecheckConsumer observes,
        // keeps it single.
        if (CollectionUtils.isNullOrEmpty(snapshot))
        {
            Log.debug("PfWorkManagerTargetN", "Enqueue periodic work:PF_WORKMANAGER_CHECK_ALL");
            WorkManager.getInstance().enqueue
            (
                TargetNWorkManager.checkAllRequest
            );
        }
    }
}
