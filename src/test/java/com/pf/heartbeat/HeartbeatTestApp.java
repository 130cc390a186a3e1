package com.pf.heartbeat;

import com.torletro.youcammakeup.Globals;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * The Application of the heartbeat tests: the heartbeat's rate limits, made when its classes load
 * in this application, run on a clock that the tests move.
 */
public class HeartbeatTestApp extends Globals {
    static final TestScheduler clock = new TestScheduler();

    @Override
    public void onCreate() {
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        super.onCreate();
    }
}
