package com.pf.heartbeat;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Build;
import android.support.annotation.CallSuper;
import android.support.annotation.GuardedBy;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import com.torletro.uma.UMA;
import com.google.common.collect.ImmutableList;
import com.pf.common.AppContext;
import com.pf.common.annotation.TypeMarker;
import com.pf.common.utility.CollectionUtils;
import com.pf.common.utility.Exceptions;
import com.pf.common.utility.Log;
import com.pf.common.utility.PreferencesStore;
import com.pf.heartbeat.location.LocationProvider;

import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public abstract class PfWorkManager implements PingEvent {
    private static final String TAG = "PfWorkManager";
    private static final String PREF_KEY_BASE_TIME = "base_time";
    private static final String PREFS_NAME = "PfWorkManager.xml";
    private static final String MARK = "location_event_key";
    final static Object lock = new Object();
    static final RetrofitApiClient.InitApi config = RetrofitApiClient.getApi();

    /**
     * Holder class defers creating the instance until the first getInstance() call.
     * TargetNWorkManager is used on Android N and above, LegacyPfWorkManager below.
     */
    private static final class InstanceHolder {
        static final PfWorkManager INSTANCE = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? new TargetNWorkManager() : new LegacyPfWorkManager();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    static PfWorkManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own. Locale.US keeps the digits
     * and separators fixed whatever the device locale.
     */
    static final ThreadLocal<SimpleDateFormat> dateFormat = new ThreadLocal<SimpleDateFormat>() {
        @Override
        protected SimpleDateFormat initialValue() {
            return createDateFormat();
        }

        protected SimpleDateFormat createDateFormat() {
            return new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS", Locale.US);
        }
    };

    @GuardedBy("DATA_PROVIDERS_LOCK")
    private static final List<Work> workers = Collections.synchronizedList(new ArrayList<Work>());
    static final PublishSubject<PingEvent> events = PublishSubject.create();

    /**
     * Every published PingEvent flushes the ONE_ON_ONE_REMIND work if it is a FlushableWork.
     * findWork may return null, and the instanceof check then skips it. Any Throwable is caught
     * and logged, so a failing flush never escapes this handler.
     */
    private static final io.reactivex.disposables.Disposable subscription = events.subscribe(new io.reactivex.functions.Consumer<PingEvent>() {
        @Override
        public void accept(PingEvent event) throws Exception {
            try {
                PfWorkManager instance = PfWorkManager.getInstance();
                Work work = instance.findWork(DataType.ONE_ON_ONE_REMIND);
                io.reactivex.Completable.fromAction(flush(work)).blockingAwait();
            } catch (Throwable e) {
                Log.error(TAG, "", e);
            }
        }

        private io.reactivex.functions.Action flush(final Work work) {
            return new io.reactivex.functions.Action() {
                @Override
                public void run() throws Exception {
                    if (work instanceof FlushableWork) {
                        FlushableWork fWork = (FlushableWork) work;
                        fWork.flush();
                    }
                }
            };
        }
    }, io.reactivex.internal.functions.Functions.emptyConsumer());

    protected PfWorkManager() {

    }

    /**
     * The works are also kept in workers, where findWork and listWorks(1) read them.
     */
    @MainThread
    public static void enqueue(@NonNull Collection<? extends Work> works) {
        synchronized (lock) {
            workers.clear();
            workers.addAll(works);
        }
        PfWorkManager.getInstance().enqueueAll(works);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    abstract void startService(Context context, boolean forceToSchedule);

    @CallSuper
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    List<Work> listWorks(int option) {
        synchronized (lock) {
            List<Work> works = new ArrayList<>();
            switch (option) {
                // Options 0 and 1 include the registered workers
                case 0:
                case 1:
                    if (!CollectionUtils.isNullOrEmpty(workers)) {
                        works.addAll(ImmutableList.copyOf(workers));
                    }
                    break;
                default:
                    break;
            }
            return works;
        }
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    abstract void publishWork(Work work);

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    abstract void enqueueAll(@NonNull Collection<? extends Work> works);

    /**
     * The base time is drawn once and stored, so later calls return the same offset even with a
     * different period. A negative value means nothing is stored yet. The result is in [0,
     * period): a remainder's magnitude is always below period, so Math.abs never overflows. For
     * example, period 86,400,000 gives a value from 0 to 86,399,999. A period of 0 throws
     * ArithmeticException.
     */
    public static long getBaseTime(long period) {
        SharedPreferences prefs = getPrefs();
        long baseTime = prefs.getLong(PREF_KEY_BASE_TIME, -1);
        if (baseTime < 0) {
            baseTime = Math.abs(new SecureRandom().nextLong() % period);
            prefs.edit().putLong(PREF_KEY_BASE_TIME, baseTime).apply();
        }
        return baseTime;
    }

    static SharedPreferences getPrefs() {
        return new PreferencesStore(PREFS_NAME);
    }

    /**
     * Matches on the intent action string and returns the first match, or null when no registered
     * worker has that type.
     */
    public Work findWork(@NonNull DataType type) {
        Work w = null;
        synchronized (lock) {
            for (Work work : workers) {
                if (work.getConfig().getDataType().getIntentAction().equals(type.getIntentAction())) {
                    w = work;
                    break;
                }
            }
        }

        return w;
    }

    /**
     * Takes the event name from MARK and removes that entry from the passed map itself, so the
     * name is not sent as a parameter. The name is null when MARK is absent.
     */
    private static void recordEvent(final Map<String, String> params) {
        String event = params.get(MARK);
        params.remove(MARK);
        Log.debug(TAG, "recordEvent name=" + event + ", Parameters is " + params);
        UMA.a(event, params, 1);
    }

    /**
     * Example: code 500 with a BadResponseTextException gives "500/bad-response-text/" plus up to
     * 20 characters of text and "...". Any other Throwable is appended via its toString().
     */
    static String formatError(int httpCode, Throwable e) {
        String error = httpCode + "/";
        if (e instanceof BadResponseTextException) {
            error += "bad-response-text/" + ((BadResponseTextException) e).getShortText();
        } else {
            error += e;
        }
        return error;
    }

    /**
     * Formats in the device's default time zone.
     */
    static String formatTime(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        return dateFormat.get().format(calendar.getTime());
    }

    static long now() {
        return System.currentTimeMillis();
    }

    /**
     * lastPing is -1 when this type has never recorded a success; config.isDue decides what that
     * means.
     */
    static boolean shouldRun(Work work) {
        PingConfig config = work.getConfig();
        long lastPing = getLastPing(config);
        return config.isDue(lastPing);
    }

    static long getLastPing(PingConfig config) {
        return getPrefs().getLong(config.getDataType().getPrefKey(), -1);
    }

    /**
     * The work name is the intent action, the same name PingWorker.scheduleAlarm enqueues under.
     */
    static void cancelWork(Work work) {
        String workName = work.getConfig().getDataType().getIntentAction();
        androidx.work.WorkManager.getInstance().cancelUniqueWork(workName);
        Log.debug(TAG, "Cancel work, name=" + workName);
    }

    /**
     * A null location is still recorded, with empty accuracy and coordinates and "available" set
     * to "no". "launch" is always "no". On error the failure is only logged and no event is
     * recorded.
     */
    static io.reactivex.Completable recordLocation(final Work work) {
        Log.debug(TAG, "recordLocation start");

        final Map<String, String> params = work.getParams();

        final LocationProvider provider = new LocationProvider(AppContext.getContext());

        return io.reactivex.Observable.fromFuture(provider.requestLocation())
                .doOnNext(new io.reactivex.functions.Consumer<Location>() {
                    @Override
                    public void accept(Location location) {
                        Log.debug(TAG, "recordLocation completed" + " location=" + location);
                        boolean isLocationAvailable = (location != null);
                        params.put("accuracy", (isLocationAvailable ? "" + location.getAccuracy() : ""));
                        params.put("color1", (isLocationAvailable ? "" + LocationProvider.keyOf(location.getLatitude()) : ""));
                        params.put("color2", (isLocationAvailable ? "" + LocationProvider.keyOf(location.getLongitude()) : ""));
                        params.put("available", (isLocationAvailable ? "yes" : "no"));
                        params.put("launch", "no");

                        recordEvent(params);
                    }
                })
                .doOnError(new io.reactivex.functions.Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) {
                        Log.debug(TAG, "recordLocation error", e);

                    }
                })
                .ignoreElements();
    }

    static void recordSuccess(String prefKey) {
        Log.debug(TAG, "recordSuccess prefKey: " + prefKey);
        // commit() is used instead of apply() so a failed write is detected right away and
        // surfaces as an error. The stored time becomes the last ping read by shouldRun and
        // scheduleAlarm.
        boolean committed = getPrefs().edit().putLong(prefKey, now()).commit();
        if (!committed) {
            throw Exceptions.propagate(new IOException("commit error. (disk full?)"));
        }
    }

    /**
     * Errors from UMA.c() are logged. The success step that stores the current time under the
     * work's pref key is chained after it.
     */
    static io.reactivex.Completable flushEvents(final Work work) {
        return io.reactivex.Completable.fromAction(new io.reactivex.functions.Action() {
            @Override
            public void run() {
                UMA.c();
            }
        }).onErrorComplete(new io.reactivex.functions.Predicate<Throwable>() {
            @Override
            public boolean test(Throwable throwable) throws Exception {
                Log.debug(TAG, "flushEvents error", throwable);
                return true;
            }
        }).doOnComplete(new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {
                Log.debug(TAG, "flushEvents completed");
            }
        }).andThen(io.reactivex.Completable.fromAction(new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {
                recordSuccess(work.getConfig().getDataType().getPrefKey());
            }
        }));
    }

    /**
     * A work that is not a FlushableWork does nothing here but still gets its success time
     * recorded.
     */
    static io.reactivex.Completable startLiveService(final Work work) {
        return io.reactivex.Completable.fromAction(new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {
                if (work instanceof FlushableWork) {
                    FlushableWork flushableWork = (FlushableWork) work;
                    flushableWork.flush();
                }
            }
        }).onErrorComplete(new io.reactivex.functions.Predicate<Throwable>() {
            @Override
            public boolean test(Throwable throwable) throws Exception {
                Log.debug(TAG, "startLiveService error", throwable);
                return true;
            }
        }).doOnComplete(new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {
                Log.debug(TAG, "startLiveService completed");
            }
        }).andThen(io.reactivex.Completable.fromAction(new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {
                recordSuccess(work.getConfig().getDataType().getPrefKey());
            }
        }));
    }

    static class BadResponseTextException extends RuntimeException {
        private final String mText;

        BadResponseTextException(@NonNull String text) {
            super("Server returned non-success result. " + text);
            mText = text;
        }

        /**
         * Example: a 25-character text gives its first 20 characters plus "...", 23 in all. Texts
         * of 20 characters or fewer are returned whole.
         */
        public String getShortText() {
            int max = 20;
            return mText.length() > max ? mText.substring(0, max) + "..." : mText;
        }
    }

    /**
     * The pref key is "last_ping_" plus the suffix, e.g. LOCATION gives "last_ping_location". The
     * intent action is also the unique work name and the PROVIDER_TAG_NAME value. Renaming either
     * loses stored last-ping times or no longer matches already scheduled work.
     */
    public enum DataType {
        NOTIFICATION("notification", "PING_NOTIFICATION"),
        LOCATION("location", "PING_LOCATION"),
        FLUSH("flush", "PING_FLUSH"),
        LIVE("live", "PING_LIVE"),
        CN_NOTIFICATION("cnNotification", "PING_CN_NOTIFICATION"),
        LOCATION_AND_CN_NOTIFICATION("locationAndCNNotification", "PING_LOCATION_AND_CN_NOTIFICATION"),
        LOCATION_AND_NOTIFICATION("locationAndNotification", "PING_LOCATION_AND_NOTIFICATION"),
        ONE_ON_ONE_REMIND("one_on_one_remind", "PING_ONE_ON_ONE_REMIND"),;

        private final String prefKey;
        private final String intentAction;

        DataType(String prefKeySuffix, String action) {
            prefKey = "last_ping_" + prefKeySuffix;
            intentAction = action;
        }

        final String getPrefKey() {
            return prefKey;
        }

        final String getIntentAction() {
            return intentAction;
        }
    }

    public interface Work {
        @NonNull
        Map<String, String> getParams();

        PingConfig getConfig();

        boolean isEnabled();
    }

    /**
     * Work implementation that provides {@link #flush()} method
     */
    public static abstract class FlushableWork implements Work {
        protected abstract void flush();
    }

    /**
     * Work that creates the {@link Work} for a given {@link DataType}.
     */
    public static abstract class WorkProvider implements Work {
        public abstract Work createWork(DataType dataType);
    }

    public interface PingConfig {
        DataType getDataType();

        long getPeriod();

        long getStartTime();

        long getTimeout();

        /**
         * The time that a ping stands for, sent with it as _reftime.
         */
        long getRefTime();

        boolean isDue(long lastPing);

        long nextAlarmTime(long lastPing);
    }

    @TypeMarker
    public static class WorkerInfo {
        @com.google.gson.annotations.SerializedName("enable")
        public boolean isEnable;

        @com.google.gson.annotations.SerializedName("period_millis")
        public long period;

        @Override
        public String toString() {
            return "WorkerInfo isEnable: " + isEnable + ", period: " + period;
        }
    }
}
