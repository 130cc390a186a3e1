/*
 * Logs each new WorkStatus list that the LiveData it is attached to delivers.
 * TargetNWorkManager.observeWorkResults attaches it by the CheckAllWorker class-name tag. A null
 * or empty list gives a single "no work" line; otherwise the count is logged, then one line per
 * entry.
 */
package com.pf.heartbeat;

import android.arch.lifecycle.Observer;

import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import androidx.work.State;
import androidx.work.WorkStatus;

import java.util.List;

/**
 * Logs the statuses of CheckAllWorker work. Entries whose getState() is CANCELLED are counted in the
 * total but not printed.
 */
final class CheckAllObserver implements Observer<List<WorkStatus>>
{
    /**
     * One stateless instance serves every registration, so attaching it again to the same LiveData
     * does not add a second observer.
     */
    private static final CheckAllObserver INSTANCE = new CheckAllObserver();

    private CheckAllObserver() {}

    public static Observer<List<WorkStatus>> getInstance()
    {
        return CheckAllObserver.INSTANCE;
    }

    @Override
    public void onChanged(List<WorkStatus> snapshot)
    {
        if (CollectionUtils.isNullOrEmpty(snapshot))
        {
            Log.debug("PfWorkManagerTargetN", "No work for " + CheckAllWorker.class.getName());
            return;
        }

        // The count is taken before filtering: two entries, one of them CANCELLED, log a total of
        // 2 and a single status line.
        Log.debug("PfWorkManagerTargetN", "Total " + CheckAllWorker.class.getName() + " work count: " + snapshot.size());

        for (WorkStatus workStatus : snapshot)
        {
            if (State.CANCELLED != workStatus.getState())
            {
                Log.debug("PfWorkManagerTargetN", workStatus.toString());
            }
        }
    }
}
