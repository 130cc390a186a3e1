/*
 * A WorkManager job that walks a snapshot of PfWorkManager's works: it publishes each enabled work
 * whose time has come, cancels the disabled ones, and enqueues a new delayed run of itself for
 * every enabled work. doWork drives the loop. scheduleCheck takes the next alarm time from the
 * work's last recorded ping and turns it into the initial delay of a one-time request for this
 * same worker, so each run leads to the next.
 */
package com.pf.heartbeat;

import android.support.annotation.NonNull;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;

import com.google.common.collect.ImmutableList;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 如果是enabled并且是需要发ping的，发给对应的provider 之后reschedule checkAll
 * 如果是enabled但是未到ping的时间 就reschedule checkAll
 * 如果是disabled， cancel
 */
public class CheckAllWorker extends Worker {
    @Override
    @NonNull
    public WorkerResult doWork() {
        // The emptiness check runs without the lock and the copy is made inside it. The
        // ImmutableList snapshot lets the loop publish, schedule and cancel without holding
        // PfWorkManager.lock, and changes made meanwhile do not reach the loop.
        if (!CollectionUtils.isNullOrEmpty(PfWorkManager.getInstance().listWorks(2))) {
            final ImmutableList<PfWorkManager.Work> items;
            synchronized (PfWorkManager.lock) {
                items = ImmutableList.copyOf(PfWorkManager.getInstance().listWorks(2));
            }
            for (final PfWorkManager.Work item : items) {
                if (item.isEnabled()) {
                    Log.debug("CheckAllWorker", item.getConfig().getDataType().getIntentAction() + " enabled! Period: " + item.getConfig().getPeriod());
                    // Publishing depends on shouldRun, but every enabled work is rescheduled below
                    // whether or not it was published, so each enabled work gets a next check
                    // queued.
                    if (PfWorkManager.shouldRun(item)) {
                        PfWorkManager.getInstance().publishWork(item);
                    }
                    scheduleCheck(item);
                } else {
                    PfWorkManager.cancelWork(item);
                }
            }
        }
        // SUCCESS is returned even when the list was empty or nothing was published; the next run
        // comes from scheduleCheck, not from a retry result.
        return WorkerResult.SUCCESS;
    }

    static void scheduleCheck(PfWorkManager.Work item) {
        final PfWorkManager.PingConfig config = item.getConfig();
        final long beforeScheduleNextTime = System.currentTimeMillis();
        final long lastPing = PfWorkManager.getLastPing(config);
        // A last ping of -1 means none is recorded, so the current time becomes the base. The base
        // is moved 10 s later before nextAlarmTime picks the alarm time from it.
        final long lastTime = lastPing == -1
                ? beforeScheduleNextTime
                : lastPing;
        final long newTimeWithPeriod = lastTime + 10000L;
        final long nextTime = config.nextAlarmTime(newTimeWithPeriod);

        // The delay is measured from the time read at the start of this method. Example: now
        // 1,000,000 ms and nextTime 1,060,000 ms give 60,000 ms (60 s). A nextTime at or before
        // now falls back to 10 s, so the delay is never zero or negative.
        final long initialDelayMs = (nextTime > beforeScheduleNextTime)
                ? (nextTime - beforeScheduleNextTime)
                : 10000L;

        final String uniqueName = config.getDataType().getIntentAction();
        final Map<String, Object> newParams = new HashMap<>();
        for (final String key : item.getParams().keySet()) {
            newParams.put(key, item.getParams().get(key));
        }
        // The input data is the work's params plus PROVIDER_TAG_NAME set to the intent action;
        // this entry overwrites any param with that key.
        newParams.put("PROVIDER_TAG_NAME", uniqueName);

        final OneTimeWorkRequest checkAll = new OneTimeWorkRequest.Builder(CheckAllWorker.class)
                .addTag(uniqueName)
                .setInputData(new Data.Builder().putAll(newParams).build())
                .setInitialDelay(initialDelayMs, TimeUnit.MILLISECONDS)
                .build();
        // The unique name is the intent action and the policy is REPLACE, so scheduling the same
        // action again cancels the pending request and only the newest one stays queued.
        WorkManager.getInstance()
                .beginUniqueWork(uniqueName, ExistingWorkPolicy.REPLACE, checkAll)
                .enqueue();

        Log.debug("CheckAllWorker",
                "Enqueue work, name=" + uniqueName + ", alarm time=" + PfWorkManager.formatTime(nextTime)
                        + " initial delay(s)=" + TimeUnit.SECONDS.convert(initialDelayMs, TimeUnit.MILLISECONDS));
    }
}
