/*
 * Routes published work to debounced per-type handlers and schedules the periodic check-all job.
 * publishWork stores each Work or WorkProvider in the instance field for its data type and pushes
 * this manager into that type's PublishSubject. After one quiet minute the matching consumer reads
 * the field back through a getter and blocks on the request, usually a Completable built here.
 * Init and recheck requests go through initSubject, debounced three minutes, to RecheckConsumer.
 * enqueueAll keeps the registered work under the lock so listWorks can append it for types 0 and
 * 2.
 */
package com.pf.heartbeat;

import android.content.Context;
import android.support.annotation.GuardedBy;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;

import androidx.work.Data;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.common.collect.ImmutableList;
import com.pf.common.AppContext;
import com.pf.common.rx.ErrorLogger;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Log;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.TimeUnit;

final class TargetNWorkManager extends PfWorkManager
{
    /**
     * Built once at class load and enqueued by PeriodicWorkObserver. It gives CheckAllWorker a
     * 24-hour period with a 30-minute flex window, so each run falls in the last half hour of its
     * period. DATA_INTERVAL_MS carries the same period in milliseconds: 24 × 3,600,000 =
     * 86,400,000.
     */
    static final PeriodicWorkRequest checkAllRequest = new PeriodicWorkRequest.Builder
            (
                    CheckAllWorker.class,
                    24,
                    TimeUnit.HOURS,
                    30,
                    TimeUnit.MINUTES
            )
            .addTag("PF_WORKMANAGER_CHECK_ALL")
            .setInputData
            (
                    new Data.Builder()
                            .putLong("DATA_INTERVAL_MS", TimeUnit.HOURS.toMillis(24))
                            .build()
            )
            .build()
    ;

    /**
     * Static initializers run in text order, so each subject must stay above the subscription that
     * reads it; moved below, it would still be null when subscribe runs.
     */
    private static final PublishSubject<Boolean> initSubject = PublishSubject.create();

    /**
     * Subscribed once when the class initializes. Only the last isInit of a burst gets through. If
     * enqueueAll sends true and startService(false) follows a minute later, RecheckConsumer
     * receives only false three quiet minutes after that, and enqueues no init work.
     */
    private static final Disposable initSubscription =
            initSubject
                    .debounce(3, TimeUnit.MINUTES)
                    .subscribe
                    (
                            RecheckConsumer.getInstance(),
                            ErrorLogger.errorLogger
                    )
    ;

    private static final PublishSubject<TargetNWorkManager> notificationSubject = PublishSubject.create();

    /**
     * Each per-type subscription waits one minute with no new publish, then hands this manager to
     * its consumer, which reads the field publishWork set last. Notification work published at 0 s
     * and at 20 s gives one NotificationConsumer run near 80 s, using the second work. The empty
     * error consumer drops a terminal error without a trace; the consumers catch and log failures
     * themselves.
     */
    private static final Disposable notificationSubscription = notificationSubject
            .debounce(1, TimeUnit.MINUTES)
            .subscribe
            (
                    NotificationConsumer.getInstance(),
                    io.reactivex.internal.functions.Functions.emptyConsumer()
            );

    private static final PublishSubject<TargetNWorkManager> locationSubject = PublishSubject.create();

    private static final Disposable locationSubscription = locationSubject
            .debounce(1, TimeUnit.MINUTES)
            .subscribe
            (
                    LocationConsumer.getInstance(),
                    io.reactivex.internal.functions.Functions.emptyConsumer()
            );

    private static final PublishSubject<TargetNWorkManager> flushSubject = PublishSubject.create();

    private static final Disposable flushSubscription =
            (
                    flushSubject
                            .debounce(1, TimeUnit.MINUTES)
                            .subscribe
                            (
                                    FlushConsumer.getInstance(),
                                    io.reactivex.internal.functions.Functions.emptyConsumer()
                            )
            );

    private static final PublishSubject<TargetNWorkManager> liveSubject = PublishSubject.create();

    private static final Disposable liveSubscription =
            (
                    liveSubject
                            .debounce(1, TimeUnit.MINUTES)
                            .subscribe
                            (
                                    LiveConsumer.getInstance(),
                                    io.reactivex.internal.functions.Functions.emptyConsumer()
                            )
            );

    private static final PublishSubject<TargetNWorkManager> cnNotificationSubject = PublishSubject.create();

    private static final Disposable cnNotificationSubscription =
            (
                    cnNotificationSubject
                            .debounce(1, TimeUnit.MINUTES)
                            .subscribe
                            (
                                    CnNotificationConsumer.getInstance(),
                                    io.reactivex.internal.functions.Functions.emptyConsumer()
                            )
            );

    private static final PublishSubject<TargetNWorkManager> locationAndNotificationSubject = PublishSubject.create();

    private static final Disposable locationAndNotificationSubscription =
            (
                    locationAndNotificationSubject
                            .debounce(1, TimeUnit.MINUTES)
                            .subscribe
                            (
                                    LocationAndNotificationConsumer.getInstance(),
                                    io.reactivex.internal.functions.Functions.emptyConsumer()
                            )
            );

    private static final PublishSubject<TargetNWorkManager> locationAndCnNotificationSubject = PublishSubject.create();

    private static final Disposable locationAndCnNotificationSubscription =
            (
                    locationAndCnNotificationSubject
                            .debounce(1, TimeUnit.MINUTES)
                            .subscribe
                            (
                                    LocationAndCnNotificationConsumer.getInstance(),
                                    io.reactivex.internal.functions.Functions.emptyConsumer()
                            )
            );

    /**
     * Replaced as a whole by enqueueAll and read by listWorks, both inside synchronized (lock); it
     * is null until enqueueAll first runs.
     */
    @GuardedBy("DATA_PROVIDERS_LOCK")
    private static ImmutableList<Work> registeredWork;

    /**
     * Latest work for each data type, overwritten on every publish of that type and null until the
     * first one. The consumer reads it a minute or more later, so it sees only the last work
     * published before the quiet period.
     */
    private Work notificationWork;

    private Work locationWork;

    private Work flushWork;

    private Work liveWork;

    private Work cnNotificationWork;

    /**
     * Providers rather than works: the combined consumers call createWork on them for each part.
     */
    private WorkProvider locationAndNotificationWork;

    private WorkProvider locationAndCnNotificationWork;

    TargetNWorkManager()
    {
        Log.debug("PfWorkManagerTargetN", "PfWorkManagerTargetN constructor");
    }

    @Override
    void startService(Context context, boolean isInit)
    {
        // Only pushes isInit into initSubject; the real work happens in RecheckConsumer after the
        // three-minute debounce.
        initSubject.onNext(isInit);
    }

    @Override
    @MainThread
    public void enqueueAll(@NonNull Collection<? extends Work> dps)
    {
        synchronized (lock)
        {
            // ImmutableList.copyOf copies the collection, so later changes to dps do not reach
            // listWorks.
            registeredWork = ImmutableList.copyOf(dps);
        }

        // Always an init request; RecheckConsumer enqueues the init work unless a later false
        // replaces it within the debounce window.
        startService(AppContext.getContext(), true);
    }

    @Override
    public void publishWork(Work work)
    {
        // Each case stores the work before calling onNext, so the consumer that runs later finds
        // it. A null work throws here at getConfig.
        switch (work.getConfig().getDataType())
        {
            case NOTIFICATION:
                setNotificationWork(work);
                notificationSubject.onNext(this);
                break;
            case LOCATION:
                setLocationWork(work);
                locationSubject.onNext(this);
                break;
            case FLUSH:
                setFlushWork(work);
                flushSubject.onNext(this);
                break;
            case LIVE:
                setLiveWork(work);
                liveSubject.onNext(this);
                break;
            case CN_NOTIFICATION:
                setCnNotificationWork(work);
                cnNotificationSubject.onNext(this);
                break;
            case LOCATION_AND_CN_NOTIFICATION:
                // Both combined types need a WorkProvider; any other Work throws
                // ClassCastException here, before anything is stored or published.
                setLocationAndCnNotificationWork((WorkProvider) work);
                locationAndCnNotificationSubject.onNext(this);
                break;
            case LOCATION_AND_NOTIFICATION:
                setLocationAndNotificationWork((WorkProvider) work);
                locationAndNotificationSubject.onNext(this);
                break;
            case ONE_ON_ONE_REMIND:
                // Goes to the events subject and stores nothing here.
                events.onNext(this);
                break;
            // Any other data type is ignored.
            default:
                break;
        }
    }

    @Override
    List<Work> listWorks(int type)
    {
        // The lock covers both the base listing and the append, matching the write in enqueueAll.
        synchronized (lock)
        {
            List<Work> result = super.listWorks(type);

            switch (type)
            {
                // For types 0 and 2 the registered work follows the base result: two base items
                // and three registered ones give five, in that order. Other types return the base
                // result unchanged.
                case 0:
                case 2:
                    if (!CollectionUtils.isNullOrEmpty(registeredWork))
                    {
                        result.addAll(ImmutableList.copyOf(registeredWork));
                    }
                    break;
            }

            return result;
        }
    }

    private void setNotificationWork(Work withTouchPing)
    {
        notificationWork = withTouchPing;
    }

    private void setLocationWork(Work locationWork)
    {
        this.locationWork = locationWork;
    }

    private void setFlushWork(Work flushWork)
    {
        this.flushWork = flushWork;
    }

    private void setLiveWork(Work liveWork)
    {
        this.liveWork = liveWork;
    }

    private void setCnNotificationWork(Work cnNotificationWork)
    {
        this.cnNotificationWork = cnNotificationWork;
    }

    private void setLocationAndNotificationWork(WorkProvider workProvider)
    {
        this.locationAndNotificationWork = workProvider;
    }

    private void setLocationAndCnNotificationWork(WorkProvider workProvider)
    {
        this.locationAndCnNotificationWork = workProvider;
    }

    /**
     * Read by the consumers after the debounce; each returns null until its type has been
     * published.
     */
    final Work getNotificationWork()
    {
        return notificationWork;
    }

    final Work getLocationWork()
    {
        return locationWork;
    }

    final Work getFlushWork()
    {
        return flushWork;
    }

    final Work getLiveWork()
    {
        return liveWork;
    }

    final Work getCnNotificationWork()
    {
        return cnNotificationWork;
    }

    final WorkProvider getLocationAndNotificationWork()
    {
        return locationAndNotificationWork;
    }

    final WorkProvider getLocationAndCnNotificationWork()
    {
        return locationAndCnNotificationWork;
    }

    /** Set once the observers of observeWorkResults are attached; they stay attached. */
    private static boolean observingWorkResults;

    /**
     * Does nothing unless checkAll is true. Otherwise it attaches, once, the singleton observers
     * that log CheckAllWorker, recheck-tag and PingWorker status.
     */
    static void observeWorkResults(boolean checkAll)
    {
        // With checkAll false nothing is attached, even on the first call. The flag is set only
        // after all three registrations, so an exception part-way leaves it false.
        if (!checkAll || observingWorkResults) return;

        // WorkManager also tags each request with its worker's class name, so this sees all
        // CheckAllWorker work, the periodic job and the init work alike.
        WorkManager.getInstance().getStatusesByTag(CheckAllWorker.class.getName())
                .observeForever(CheckAllObserver.getInstance());

        // Looked up by unique work name, not by tag.
        WorkManager.getInstance().getStatusesForUniqueWork("PF_WORKMANAGER_RECHECK")
                .observeForever(RecheckObserver.getInstance());

        WorkManager.getInstance().getStatusesByTag(PingWorker.class.getName())
                .observeForever(PingObserver.getInstance());
        observingWorkResults = true;
    }

    /**
     * Returns true only if blockingAwait() completes without throwing. The combined consumers enqueue location
     * work only after a true result.
     */
    static boolean enqueueNotificationWork(TargetNWorkManager manager, Work work)
    {
        try
        {
            // Blocks until the whole notification chain finishes, up to four ping attempts; the
            // consumers call this on the debounce thread.
            manager.buildNotificationCompletable(work).blockingAwait();
            return true;
        }
        catch (Throwable t)
        {
            Log.error("PfWorkManagerTargetN", "", t);
        }
        // Any throwable, such as the BadResponseTextException left after the last retry, is logged
        // and yields false.
        return false;
    }

    static boolean enqueueCnNotificationWork(TargetNWorkManager manager, Work work)
    {
        try
        {
            // Same contract as enqueueNotificationWork, for the CN request sent through
            // PingClient.fetchInit.
            manager.buildCnNotificationCompletable(work).blockingAwait();
            return true;
        }
        catch (Throwable t)
        {
            Log.error("PfWorkManagerTargetN", "", t);
        }
        return false;
    }

    static void enqueueLocationWork(TargetNWorkManager ignored, Work work)
    {
        try
        {
            // Errors are logged here and never returned, so callers cannot tell whether location
            // was recorded.
            recordLocation(work).blockingAwait();
        }
        catch (Throwable t)
        {
            Log.error("PfWorkManagerTargetN", "", t);
        }
    }

    final Completable buildNotificationCompletable(Work input)
    {
        // Lazy: nothing is sent until subscription, and each subscription calls
        // NotificationRequestCallable again, stamping _reftime anew. ignoreElements drops the
        // response and keeps only completion or error.
        return Observable.defer
        (
            (java.util.concurrent.Callable) NotificationRequestCallable.create(input)
        ).ignoreElements();
    }

    final Completable buildCnNotificationCompletable(final Work input)
    {
        // Same shape for the CN request; the raw Callable cast lets defer take a Callable<Object>,
        // so whatever fetchInit returns is used as the ObservableSource.
        return Observable.defer
        (
            (java.util.concurrent.Callable) CnNotificationRequestCallable.create(input)
        ).ignoreElements();
    }
}
