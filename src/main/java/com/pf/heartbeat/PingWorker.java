package com.pf.heartbeat;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.Worker;

import com.google.common.collect.ImmutableList;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class PingWorker extends Worker {

    private static final String TAG = "PingWorker";

    @NonNull
    @Override
    public WorkerResult doWork() {
        Log.debug(TAG, "doWork");

        // The list can change between this check and the snapshot below. Iterating the immutable
        // snapshot lets publishWork and scheduling run without holding lock.
        if (!CollectionUtils.isNullOrEmpty(PfWorkManager.getInstance().listWorks(1))) {
            ImmutableList<PfWorkManager.Work> workers;
            synchronized (PfWorkManager.lock) {
                workers = ImmutableList.copyOf(PfWorkManager.getInstance().listWorks(1));
            }

            // PROVIDER_TAG_NAME is the key scheduleAlarm stores the work name under. A null or
            // empty value handles no work at all.
            String providerTagName = getInputData().getString("PROVIDER_TAG_NAME", null);

            if (!TextUtils.isEmpty(providerTagName)) {
                for (PfWorkManager.Work work : workers) {
                    if (work.getConfig().getDataType().getIntentAction().equals(providerTagName)) {
                        // Enabled works are published only when due, but are always rescheduled.
                        // Disabled works are cancelled and not rescheduled.
                        if (work.isEnabled()) {

                            Log.debug(TAG, work.getConfig().getDataType().getIntentAction() + " enabled! Period: " + work.getConfig().getPeriod());
                            if (PfWorkManager.shouldRun(work)) {
                                Log.debug(TAG,"onPing " + providerTagName);
                                PfWorkManager.getInstance().publishWork(work);
                            }
                            Log.debug(TAG, "setupAlarm " + providerTagName);
                            scheduleAlarm(work);
                        } else {
                            PfWorkManager.cancelWork(work);
                        }
                    }
                }
            }
        }

        return WorkerResult.SUCCESS;

    }


    /**
     * Example: with no last ping, initialTime is now and the next alarm is computed from now + 10
     * s. If nextAlarmTime returns a time not after now, the delay falls back to 10,000 ms, so an
     * overdue work still waits 10 s.
     */
    static void scheduleAlarm(PfWorkManager.Work work) {
        PfWorkManager.PingConfig config = work.getConfig();

        long lastPing = PfWorkManager.getLastPing(config);
        long now = System.currentTimeMillis();
        long initialTime = (lastPing == -1) ? now : lastPing;
        // The next alarm is computed from 10 seconds after the last ping.
        long nextPing = config.nextAlarmTime(initialTime + 10 * 1000);
        long initialDelay = (nextPing > now) ? nextPing - now : 10 * 1000;

        String workName = config.getDataType().getIntentAction();

        Map<String, Object> data = new HashMap<>();

        for(String key : work.getParams().keySet()) {
            data.put(key, work.getParams().get(key));
        }

        // Added after the work's params, so it overwrites any param with the same key.
        data.put("PROVIDER_TAG_NAME", workName);

        androidx.work.OneTimeWorkRequest request = new androidx.work.OneTimeWorkRequest.Builder(PingWorker.class)
                .addTag(workName)
                .setInputData(new Data.Builder().putAll(data).build())
                .setInitialDelay(initialDelay, TimeUnit.MILLISECONDS)
                .build();

        // REPLACE keeps at most one pending request per data type, since the name is the intent
        // action.
        androidx.work.WorkManager.getInstance().beginUniqueWork(workName, ExistingWorkPolicy.REPLACE, request).enqueue();
        Log.debug(TAG,
                "Enqueue work, name=" + workName
                        + ", alarm time=" + PfWorkManager.formatTime(nextPing)
                        + " initial delay(s)="
                        + TimeUnit.SECONDS.convert(initialDelay, TimeUnit.MILLISECONDS));
    }
}
