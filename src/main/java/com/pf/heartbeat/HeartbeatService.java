/*
 * A JobIntentService that turns wake-ups into provider pings. updateProviders stores a snapshot of
 * the works, and after three quiet minutes a RECHECK job is enqueued. onHandleWork then walks the
 * snapshot: each enabled work that shouldRun is stored in a field for its type and pushes this
 * service into that type's debounced subject, and every other enabled work gets an alarm. A
 * subject's handler does the work while holding the wake lock, records success where it applies,
 * and sets the next alarm in a finally block. That alarm fires a PendingIntent carrying the work's
 * intent action back to this service.
 */
package com.pf.heartbeat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.support.annotation.GuardedBy;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.PfSafeJobIntentService;
import android.text.TextUtils;

import com.google.common.collect.ImmutableList;
import com.pf.common.AppContext;
import com.pf.common.rx.Rx2Ops;
import com.pf.common.utility.Log;

import io.reactivex.subjects.PublishSubject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Dispatch pings to the appropriate providers.
 */

public class HeartbeatService extends PfSafeJobIntentService {
    /**
     * Serializes use of dateFormat, because SimpleDateFormat keeps mutable state and formatTime is
     * reached both from onHandleWork and from the debounced handlers.
     */
    final private static Object dateFormatLock = new Object();
    @GuardedBy("SIMPLE_DATE_FORMAT_LOCK")
    final private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US);

    /**
     * Snapshot of the works last passed to updateProviders. It is written and copied under
     * PfWorkManager.lock and stays null until the first update.
     */
    @GuardedBy("DATA_PROVIDERS_LOCK")
    static ImmutableList<PfWorkManager.Work> dataProviders;

    /**
     * debounce(3 min) emits only after three minutes with no new context. A burst of
     * updateProviders calls therefore yields a single startRecheck, which gets the latest context.
     */
    private final static PublishSubject<Context> contextSubject = PublishSubject.create();

    private final static io.reactivex.disposables.Disposable contextDisposable =
            contextSubject.debounce(3, TimeUnit.MINUTES)
                    .subscribe(HeartbeatService::startRecheck, io.reactivex.internal.functions.Functions.emptyConsumer());

    /**
     * Each per-type subject below carries the service from storeTimerProvider. The one-minute
     * debounce collapses repeated triggers of one type into a single handler call, made on
     * RxJava's computation scheduler with the last service pushed. An error reaching a subscriber
     * goes to the empty consumer and ends that subscription.
     */
    private final static PublishSubject<HeartbeatService> notificationSubject = PublishSubject.create();
    private final static io.reactivex.disposables.Disposable notificationDisposable =
            notificationSubject.debounce(1, TimeUnit.MINUTES)
                    .subscribe(HeartbeatService::handleNotification, io.reactivex.internal.functions.Functions.emptyConsumer());

    private final static PublishSubject<HeartbeatService> locationSubject = PublishSubject.create();
    private final static io.reactivex.disposables.Disposable locationDisposable =
            locationSubject.debounce(1, TimeUnit.MINUTES)
                    .subscribe(HeartbeatService::handleLocation, io.reactivex.internal.functions.Functions.emptyConsumer());

    private final static PublishSubject<HeartbeatService> flushSubject = PublishSubject.create();
    private final static io.reactivex.disposables.Disposable flushDisposable =
            flushSubject.debounce(1, TimeUnit.MINUTES)
                    .subscribe(HeartbeatService::handleFlush, io.reactivex.internal.functions.Functions.emptyConsumer());

    private final static PublishSubject<HeartbeatService> liveSubject = PublishSubject.create();
    private final static io.reactivex.disposables.Disposable liveDisposable =
            liveSubject.debounce(1, TimeUnit.MINUTES)
                    .subscribe(HeartbeatService::handleLive, io.reactivex.internal.functions.Functions.emptyConsumer());

    private final static PublishSubject<HeartbeatService> cnNotificationSubject = PublishSubject.create();
    private final static io.reactivex.disposables.Disposable cnNotificationDisposable =
            cnNotificationSubject.debounce(1, TimeUnit.MINUTES)
                    .subscribe(HeartbeatService::handleCnNotification, io.reactivex.internal.functions.Functions.emptyConsumer());

    private final static PublishSubject<HeartbeatService> locationAndNotificationSubject = PublishSubject.create();
    private final static io.reactivex.disposables.Disposable locationAndNotificationDisposable =
            locationAndNotificationSubject.debounce(1, TimeUnit.MINUTES)
                    .subscribe(HeartbeatService::handleLocationAndNotification, io.reactivex.internal.functions.Functions.emptyConsumer());

    private final static PublishSubject<HeartbeatService> locationAndCnNotificationSubject = PublishSubject.create();
    private final static io.reactivex.disposables.Disposable locationAndCnNotificationDisposable =
            locationAndCnNotificationSubject.debounce(1, TimeUnit.MINUTES)
                    .subscribe(HeartbeatService::handleLocationAndCnNotification, io.reactivex.internal.functions.Functions.emptyConsumer());

    /**
     * Each field holds the last due work of its type that storeTimerProvider saw; the matching
     * handler reads it when the debounce fires.
     */
    private PfWorkManager.Work notificationProvider;
    private PfWorkManager.Work locationProvider;
    private PfWorkManager.Work flushProvider;
    private PfWorkManager.Work liveProvider;
    private PfWorkManager.Work cnNotificationProvider;
    /**
     * Combined types are kept as WorkProvider so that their handlers can create both sub-works
     * with createWork.
     */
    private PfWorkManager.WorkProvider locationAndNotificationProvider;
    private PfWorkManager.WorkProvider locationAndCnNotificationProvider;

    /**
     * Made in onCreate, once the service has its context; null if the power service refuses it.
     */
    @Nullable
    PowerManager.WakeLock wakeLock;

    @Override
    public void onCreate() {
        super.onCreate();
        wakeLock = createWakeLock();
    }

    /**
     * Replaces the snapshot under PfWorkManager.lock, then starts a recheck through the debounced
     * context subject. Because of the copy, later changes to input do not reach dataProviders.
     */
    @MainThread
    static void updateProviders(@NonNull Collection<? extends PfWorkManager.Work> input) {
        synchronized (PfWorkManager.lock) {
            dataProviders = ImmutableList.copyOf(input);
        }
        HeartbeatService.publishContext(AppContext.getContext());
    }

    static void publishContext(Context context) {
        contextSubject.onNext(context);
    }

    /**
     * Enqueues a RECHECK intent under job id 1007, so onHandleWork re-evaluates every stored
     * provider. Any Throwable is logged and swallowed, so it never reaches the debounce
     * subscriber.
     */
    static void startRecheck(Context context) {
        try {
            final Context applicationContext = context.getApplicationContext();
            enqueueWork(applicationContext.getApplicationContext(), HeartbeatService.class, 1007,
                    new Intent("com.pf.heartbeat.RECHECK").setClass(applicationContext, HeartbeatService.class));
        } catch (Throwable e) {
            Log.error("PfHeartbeat", "Failed to start heart beat service", e);
        }
    }

    private static Intent buildActionIntent(Context context, String action) {
        return (new Intent(action)).setClass(context, HeartbeatService.class);
    }

    /**
     * Uses the same timing as CheckAllWorker.scheduleCheck: the last ping, or now when it is -1,
     * plus 10 s, passed to nextAlarmTime. The config's start time becomes the alarm window length.
     */
    static void scheduleAlarm(PfWorkManager.Work item) {
        final PfWorkManager.PingConfig config = item.getConfig();
        final long lastPing = PfWorkManager.getLastPing(config);
        final long lastTime = lastPing == -1
                ? PfWorkManager.now()
                : lastPing;
        final long newTimeWithPeriod = lastTime + 10000L;
        final long nextTime = config.nextAlarmTime(newTimeWithPeriod);
        setupAlarm(nextTime, config.getStartTime(), config.getDataType().getIntentAction());
    }

    private static void setupAlarm(long timeInMillis, long windowInMillis, String intentAction) {
        final Context context = AppContext.getContext();
        // Request code 0 with an intent per action gives one PendingIntent per action. Setting an
        // alarm again with an equal PendingIntent replaces the earlier alarm for that action, and
        // FLAG_ONE_SHOT lets the intent be sent only once.
        final PendingIntent pi = PendingIntent.getService(context, 0,
                buildActionIntent(context, intentAction), PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        setAlarm(AlarmManager.RTC_WAKEUP, timeInMillis, windowInMillis, pi);
        Log.debug("PfHeartbeat", "setupAlarm, intentAction=" + intentAction + ", alarm time=" + formatTime(timeInMillis));
    }

    /**
     * The Calendar is made on each call and uses the default time zone; only the shared formatter
     * needs the lock.
     */
    private static String formatTime(long timeInMillis) {
        final Calendar calender = Calendar.getInstance();
        calender.setTimeInMillis(timeInMillis);
        synchronized (dateFormatLock) {
            return dateFormat.format(calender.getTime());
        }
    }

    /**
     * On API 23 and up, setAndAllowWhileIdle lets the alarm fire during Doze and ignores the
     * window. API 19–22 uses setWindow with windowInMillis as the window length, and older
     * versions use set. Errors from the first two paths are logged, not rethrown.
     */
    private static void setAlarm(int type, long timeInMillis, long windowInMillis, PendingIntent pi) {
        final AlarmManager am = (AlarmManager) AppContext.getContext().getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= 23) {
            try {
                am.setAndAllowWhileIdle(type, timeInMillis, pi);
            } catch (Throwable e) {
                Log.warn("PfHeartbeat", e);
            }
        } else if (Build.VERSION.SDK_INT >= 19) {
            try {
                am.setWindow(type, timeInMillis, windowInMillis, pi);
            } catch (Throwable e) {
                Log.warn("PfHeartbeat", e);
            }
        } else {
            am.set(type, timeInMillis, pi);
        }
    }

    @Nullable
    private PowerManager.WakeLock createWakeLock() {
        PowerManager.WakeLock wakeLock = null;
        try {
            final PowerManager pm = ((PowerManager) getSystemService(Context.POWER_SERVICE));
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "PfHeartbeat");
        } catch (Throwable e) {
        }
        return wakeLock;
    }

    /**
     * Stores a due work in the field for its type, then pushes this service into that type's
     * subject, so the handler runs one minute after the last push. The field is set before onNext
     * so the handler reads this work. The two combined types require the item to be a
     * WorkProvider. Types with no case are ignored.
     */
    private void storeTimerProvider(PfWorkManager.Work item) {
        switch (item.getConfig().getDataType()) {
            case LOCATION_AND_NOTIFICATION:
                setLocationAndNotificationProvider((PfWorkManager.WorkProvider) item);
                locationAndNotificationSubject.onNext(this);
                break;
            case NOTIFICATION:
                setNotificationProvider(item);
                notificationSubject.onNext(this);
                break;
            case LOCATION_AND_CN_NOTIFICATION:
                setLocationAndCnNotificationProvider((PfWorkManager.WorkProvider) item);
                locationAndCnNotificationSubject.onNext(this);
                break;
            case LOCATION:
                setLocationProvider(item);
                locationSubject.onNext(this);
                break;
            case FLUSH:
                setFlushProvider(item);
                flushSubject.onNext(this);
                break;
            case LIVE:
                setLiveProvider(item);
                liveSubject.onNext(this);
                break;
            case CN_NOTIFICATION:
                setCnNotificationProvider(item);
                cnNotificationSubject.onNext(this);
                break;
            default:
                break;
        }
    }

    /**
     * These setters are called only from storeTimerProvider.
     */
    private void setNotificationProvider(PfWorkManager.Work doer) {
        this.notificationProvider = doer;
    }

    private void setLocationProvider(PfWorkManager.Work doer) {
        this.locationProvider = doer;
    }

    private void setFlushProvider(PfWorkManager.Work doer) {
        this.flushProvider = doer;
    }

    private void setLiveProvider(PfWorkManager.Work doer) {
        this.liveProvider = doer;
    }

    private void setCnNotificationProvider(PfWorkManager.Work doer) {
        this.cnNotificationProvider = doer;
    }

    private void setLocationAndNotificationProvider(PfWorkManager.WorkProvider doer) {
        this.locationAndNotificationProvider = doer;
    }

    private void setLocationAndCnNotificationProvider(PfWorkManager.WorkProvider doer) {
        this.locationAndCnNotificationProvider = doer;
    }

    final PfWorkManager.Work getNotificationProvider() {
        return this.notificationProvider;
    }

    final PfWorkManager.Work getLocationProvider() {
        return this.locationProvider;
    }

    final PfWorkManager.Work getFlushProvider() {
        return this.flushProvider;
    }

    final PfWorkManager.Work getLiveProvider() {
        return this.liveProvider;
    }

    final PfWorkManager.Work getCnNotificationProvider() {
        return this.cnNotificationProvider;
    }

    final PfWorkManager.WorkProvider getLocationAndNotificationProvider() {
        return this.locationAndNotificationProvider;
    }

    final PfWorkManager.WorkProvider getLocationAndCnNotificationProvider() {
        return this.locationAndCnNotificationProvider;
    }

    /**
     * Sends the notification work through buildLocationPing, which is createPing with its retries,
     * while holding the wake lock. Success is recorded under the type's pref key only after the
     * ping completes, and the call blocks until then. The return in catch still runs finally, so
     * the next alarm is set after both success and failure.
     */
    static void handleNotification(HeartbeatService service) {
        final PfWorkManager.Work item = service.getNotificationProvider();
        try {
            Rx2Ops.OnCompletable.completeWithLock(service.wakeLock, () -> service.buildLocationPing(item))
                    .andThen(io.reactivex.Completable.fromAction(() -> PfWorkManager.recordSuccess(item.getConfig().getDataType().getPrefKey())))
                    .blockingAwait();
        } catch (Throwable e) {
            Log.error("PfHeartbeat", "", e);
            return;
        } finally {
            scheduleAlarm(item);
        }
    }

    /**
     * Same sequence as handleNotification, but the step is PfWorkManager.recordLocation.
     */
    static void handleLocation(HeartbeatService service) {
        final PfWorkManager.Work item = service.getLocationProvider();
        try {
            Rx2Ops.OnCompletable.completeWithLock(service.wakeLock, () -> PfWorkManager.recordLocation(item))
                    .andThen(io.reactivex.Completable.fromAction(() -> PfWorkManager.recordSuccess(item.getConfig().getDataType().getPrefKey())))
                    .blockingAwait();
        } catch (Throwable e) {
            Log.error("PfHeartbeat", "", e);
            return;
        } finally {
            scheduleAlarm(item);
        }
    }

    /**
     * Flushes events under the wake lock, records no success, and reschedules in finally.
     */
    static void handleFlush(HeartbeatService service) {
        final PfWorkManager.Work item = service.getFlushProvider();
        try {
            Rx2Ops.OnCompletable.completeWithLock(service.wakeLock, () -> PfWorkManager.flushEvents(item)).blockingAwait();
        } catch (Throwable e) {
            Log.error("PfHeartbeat", "", e);
            return;
        } finally {
            scheduleAlarm(item);
        }
    }

    /**
     * Starts the live service under the wake lock, records no success, and reschedules in finally.
     */
    static void handleLive(HeartbeatService service) {
        final PfWorkManager.Work item = service.getLiveProvider();
        try {
            Rx2Ops.OnCompletable.completeWithLock(service.wakeLock, () -> PfWorkManager.startLiveService(item)).blockingAwait();
        } catch (Throwable e) {
            Log.error("PfHeartbeat", "", e);
            return;
        } finally {
            scheduleAlarm(item);
        }
    }

    /**
     * Sends the work through buildFlushPing, which goes to PingClient, and records success only
     * after that completes.
     */
    static void handleCnNotification(HeartbeatService service) {
        final PfWorkManager.Work item = service.getCnNotificationProvider();
        try {
            Rx2Ops.OnCompletable.completeWithLock(service.wakeLock, () -> service.buildFlushPing(item))
                    .andThen(io.reactivex.Completable.fromAction(() -> PfWorkManager.recordSuccess(item.getConfig().getDataType().getPrefKey())))
                    .blockingAwait();
        } catch (Throwable e) {
            Log.error("PfHeartbeat", "", e);
            return;
        } finally {
            scheduleAlarm(item);
        }
    }

    /**
     * Creates a NOTIFICATION sub-work and, only if its ping succeeds, a LOCATION sub-work. Success
     * is recorded under the combined type's key even when the location step fails, because
     * runLocationPing only logs. The alarm is set for the combined provider, not for the
     * sub-works.
     */
    static void handleLocationAndNotification(HeartbeatService service) {
        final PfWorkManager.WorkProvider provider = service.getLocationAndNotificationProvider();
        try {
            if (runNotificationPing(service, provider.createWork(PfWorkManager.DataType.NOTIFICATION))) {
                runLocationPing(service, provider.createWork(PfWorkManager.DataType.LOCATION));
                PfWorkManager.recordSuccess(provider.getConfig().getDataType().getPrefKey());
            }
        } catch (Throwable e) {
            Log.error("PfHeartbeat", "", e);
            return;
        } finally {
            scheduleAlarm(provider);
        }
    }

    /**
     * Same sequence, with a CN_NOTIFICATION sub-work sent through PingClient first.
     */
    static void handleLocationAndCnNotification(HeartbeatService service) {
        final PfWorkManager.WorkProvider provider = service.getLocationAndCnNotificationProvider();
        try {
            if (runCnNotificationPing(service, provider.createWork(PfWorkManager.DataType.CN_NOTIFICATION))) {
                runLocationPing(service, provider.createWork(PfWorkManager.DataType.LOCATION));
                PfWorkManager.recordSuccess(provider.getConfig().getDataType().getPrefKey());
            }
        } catch (Throwable e) {
            Log.error("PfHeartbeat", "", e);
            return;
        } finally {
            scheduleAlarm(provider);
        }
    }

    /**
     * Turns the ping outcome into a boolean. It returns true when buildLocationPing completes and
     * false, after logging, when the ping fails after its retries, so callers can decide the next
     * step without catching.
     */
    static boolean runNotificationPing(HeartbeatService service, final PfWorkManager.Work item) {
        boolean success;
        try {
            Rx2Ops.OnCompletable.completeWithLock(service.wakeLock, () -> service.buildLocationPing(item)).blockingAwait();
            success = true;
        } catch (Throwable e) {
            Log.error("PfHeartbeat", "", e);
            success = false;
        }
        return success;
    }

    /**
     * Same as runNotificationPing, but sent through buildFlushPing.
     */
    static boolean runCnNotificationPing(HeartbeatService service, final PfWorkManager.Work item) {
        boolean success;
        try {
            Rx2Ops.OnCompletable.completeWithLock(service.wakeLock, () -> service.buildFlushPing(item)).blockingAwait();
            success = true;
        } catch (Throwable e) {
            Log.error("PfHeartbeat", "", e);
            success = false;
        }
        return success;
    }

    /**
     * Errors are logged and swallowed, so a failed location step never stops the caller from
     * recording success.
     */
    static void runLocationPing(HeartbeatService service, final PfWorkManager.Work item) {
        try {
            Rx2Ops.OnCompletable.completeWithLock(service.wakeLock, () -> PfWorkManager.recordLocation(item)).blockingAwait();
        } catch (Throwable e) {
            Log.error("PfHeartbeat", "", e);
        }
    }

    /**
     * defer holds back createPing, and with it the params change and the request, until
     * subscription. ignoreElements drops the response and keeps only completion or error.
     */
    final io.reactivex.Completable buildLocationPing(final PfWorkManager.Work item) {
        return io.reactivex.Observable.defer(() -> createPing(item)).ignoreElements();
    }

    // Pings with the item's parameters, retrying up to three times on failure.
    static io.reactivex.ObservableSource createPing(PfWorkManager.Work item) {
        final Map map = item.getParams();
        // _reftime is written into the params map before any request. A retry passes this same map
        // again, so it also holds the _retry entry set by shouldRetry.
        map.put("_reftime", "" + item.getConfig().getRefTime());
        // retry resubscribes to defer, so each attempt issues a new request, and errors from
        // checkResponse are retried as well.
        return io.reactivex.Observable.defer(() -> ping(map))
                .map(HeartbeatService::checkResponse)
                .retry((Integer count, Throwable error) -> shouldRetry(map, count, error));
    }

    /**
     * Building the request is left to PfWorkManager.config.requestInit, which gets the params map.
     */
    static io.reactivex.ObservableSource<? extends retrofit2.Response> ping(Map map) {
        Log.debug("PfHeartbeat", "ping " + map);
        return PfWorkManager.config.requestInit(map);
    }

    /**
     * Any body other than exactly "success" becomes a BadResponseTextException, including a null
     * body, which is passed on as an empty string. The exception then goes to the retry predicate.
     */
    static retrofit2.Response checkResponse(retrofit2.Response response) throws Exception {
        final String body = (String) response.body();
        if (!"success".equals(body)) {
            throw new PfWorkManager.BadResponseTextException(body == null ? "" : body);
        }
        return response;
    }

    /**
     * Writes the attempt and error into _retry before deciding, so the next request carries them.
     * The count starts at 1: counts 1 to 3 retry, and at count 4 the error is passed on, for at
     * most four requests.
     */
    static boolean shouldRetry(Map map, Integer count, Throwable error) {
        map.put("_retry", PfWorkManager.formatError(count.intValue(), error));
        return count.intValue() <= 3;
    }

    /**
     * Deferred like buildLocationPing; the response is dropped and only completion or error is
     * kept.
     */
    final io.reactivex.Completable buildFlushPing(final PfWorkManager.Work item) {
        return io.reactivex.Observable.defer(() -> createDirectPing(item)).ignoreElements();
    }

    /**
     * Sends through PingClient, which checks the answer and tries up to three times itself.
     */
    static io.reactivex.ObservableSource createDirectPing(PfWorkManager.Work item) {
        final Map map = item.getParams();
        map.put("_reftime", "" + item.getConfig().getRefTime());
        return PingClient.fetchInit(map);
    }

    /**
     * Copies the snapshot under PfWorkManager.lock and returns at once when no providers are set.
     * A missing action counts as RECHECK. Every listed action, including those fired by alarms,
     * runs the same pass over all providers rather than only the one named, and unknown actions do
     * nothing. Disabled works are skipped and get no alarm.
     */
    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        Log.debug("PfHeartbeat", "");

        ImmutableList<PfWorkManager.Work> storeProviders;
        synchronized (PfWorkManager.lock) {
            if (dataProviders == null || dataProviders.isEmpty()) {
                return;
            }
            storeProviders = ImmutableList.copyOf(dataProviders);
        }

        final String action = TextUtils.isEmpty(intent.getAction()) ? "com.pf.heartbeat.RECHECK" : intent.getAction();
        switch (action) {
            case "PING_NOTIFICATION":
            case "PING_LOCATION":
            case "PING_FLUSH":
            case "PING_LIVE":
            case "PING_CN_NOTIFICATION":
            case "PING_LOCATION_AND_CN_NOTIFICATION":
            case "PING_LOCATION_AND_NOTIFICATION":
            case "com.pf.heartbeat.RECHECK":
                for (final PfWorkManager.Work item : storeProviders) {
                    if (item.isEnabled()) {
                        if (PfWorkManager.shouldRun(item)) {
                            // A due work goes to its debounced handler, which sets the next alarm
                            // when it ends; a work that is not yet due gets its alarm here.
                            storeTimerProvider(item);
                        } else {
                            scheduleAlarm(item);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
}
