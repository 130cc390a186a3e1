/*
 * Logs each WorkStatus list for the unique work named PF_WORKMANAGER_RECHECK; TargetNWorkManager
 * attaches it by that unique name. A null or empty list logs "no work"; otherwise the count is
 * logged, then one line per entry.
 */
package com.pf.heartbeat;

import android.arch.lifecycle.Observer;

import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import androidx.work.State;
import androidx.work.WorkStatus;

import java.util.List;

/**
 * Logs the statuses of work tagged PF_WORKMANAGER_RECHECK. Entries whose getState() is CANCELLED are
 * counted but not printed.
 */
final class RecheckObserver implements Observer<List<WorkStatus>>
{
    /**
     * One shared stateless instance; observeWorkResults registers it at most once.
     */
    private static final RecheckObserver INSTANCE = new RecheckObserver();

    private RecheckObserver() {}

    public static Observer<List<WorkStatus>> getInstance()
    {
        return RecheckObserver.INSTANCE;
    }

    @Override
    public void onChanged(List<WorkStatus> snapshot)
    {
        if (CollectionUtils.isNullOrEmpty(snapshot))
        {
            Log.debug("PfWorkManagerTargetN", "No work for PF_WORKMANAGER_RECHECK");
            return;
        }

        // The total covers every entry before the CANCELLED filter below.
        Log.debug("PfWorkManagerTargetN", "Total PF_WORKMANAGER_RECHECK work count: " + snapshot.size());

        for (WorkStatus workStatus : snapshot)
        {
            if (State.CANCELLED != workStatus.getState())
            {
                Log.debug("PfWorkManagerTargetN", workStatus.toString());
            }
        }
    }
}
