package com.pf.heartbeat;

import android.content.Context;
import android.support.annotation.NonNull;

import com.google.common.collect.ImmutableList;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import java.util.Collection;
import java.util.List;

final class LegacyPfWorkManager extends PfWorkManager {
    private static final String TAG = "PfWorkManagerLegacy";

    LegacyPfWorkManager() {
        Log.debug(TAG, "PfWorkManagerLegacy constructor");
    }

    @Override
    public void enqueueAll(@NonNull Collection<? extends Work> works) {
        HeartbeatService.updateProviders(works);
    }

    @Override
    public void publishWork(Work work) {
        // Only ONE_ON_ONE_REMIND emits an event, which triggers the flush handler in
        // PfWorkManager. Other types publish nothing.
        switch (work.getConfig().getDataType()) {
            case ONE_ON_ONE_REMIND:
                events.onNext(this);
                break;

            default:
                break;
        }
    }

    @Override
    void startService(Context context, boolean forceToSchedule) {
        HeartbeatService.publishContext(context);
    }

    /**
     * Option 0 returns registered workers plus HeartbeatService items, 1 only registered workers,
     * and 2 only HeartbeatService items. The lock is re-entered in super.listWorks, which is
     * allowed because Java monitors are reentrant.
     */
    @Override
    List<Work> listWorks(int listOption) {
        synchronized (lock) {
            List<Work> works = super.listWorks(listOption);
            switch (listOption) {
                // Options 0 and 2 include the HeartbeatService work items
                case 0:
                case 2:
                    if (!CollectionUtils.isNullOrEmpty(HeartbeatService.dataProviders)) {
                        works.addAll(ImmutableList.copyOf(HeartbeatService.dataProviders));
                    }
                    break;
                default:
                    break;
            }
            return works;
        }
    }
}
