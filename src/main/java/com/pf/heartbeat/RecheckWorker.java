package com.pf.heartbeat;

import android.support.annotation.NonNull;

import androidx.work.Worker;

import com.google.common.collect.ImmutableList;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

public class RecheckWorker extends Worker {

    private static final String TAG = "RecheckWorker";

    @NonNull
    @Override
    public WorkerResult doWork() {
        Log.debug(TAG, "doWork");

        if (!CollectionUtils.isNullOrEmpty(PfWorkManager.getInstance().listWorks(1))) {
            ImmutableList<PfWorkManager.Work> workers;
            synchronized (PfWorkManager.lock) {
                workers = ImmutableList.copyOf(PfWorkManager.getInstance().listWorks(1));
            }

            // Unlike PingWorker, every registered work is handled here, not just the one named by
            // PROVIDER_TAG_NAME.
            for (PfWorkManager.Work work : workers) {
                if (work.isEnabled()) {
                    Log.debug(TAG, work.getConfig().getDataType().getIntentAction() + " enabled! Period: " + work.getConfig().getPeriod());
                    if (PfWorkManager.shouldRun(work)) {
                        PfWorkManager.getInstance().publishWork(work);
                    }
                    PingWorker.scheduleAlarm(work);
                } else {
                    PfWorkManager.cancelWork(work);
                }
            }
        }

        return WorkerResult.SUCCESS;

    }
}
