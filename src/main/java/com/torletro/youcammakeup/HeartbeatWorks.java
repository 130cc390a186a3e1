package com.torletro.youcammakeup;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pf.common.io.IO;
import com.pf.common.utility.Exceptions;
import com.pf.heartbeat.PfWorkManager;
import com.pf.heartbeat.PfWorkManager.DataType;
import com.pf.heartbeat.PfWorkManager.WorkerInfo;
import com.renvivel.beautycircle.R;
import com.renvivel.model.network.account.Account;
import com.torletro.uma.UMAUniqueID;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.daltarex.DaltaRex;
import ycl.livecore.model.Live;
import ycl.livecore.model.network.NetworkLive;

/**
 * The app's heartbeat works, which the Application registers with PfWorkManager.enqueue: the
 * notification and CN notification pings, the location report, their combinations, the flush of
 * analytics and the live and one-on-one reminders. Whether each runs, and how often, is the
 * server's setting of it, a WorkerInfo keyed by the data type's name; res/raw/heartbeat_works.json
 * holds the settings that the app ships with.
 */
public final class HeartbeatWorks {
    /** The analytics event that a location report is recorded under. */
    static final String LOCATION_EVENT = "heartbeat_location";

    private HeartbeatWorks() {
    }

    public static List<PfWorkManager.Work> create(Context context) {
        InputStream in = context.getResources().openRawResource(R.raw.heartbeat_works);
        try {
            return create(context, parse(new InputStreamReader(in, "UTF-8")));
        } catch (java.io.IOException e) {
            throw Exceptions.propagate(e);
        } finally {
            IO.closeQuietly(in);
        }
    }

    public static Map<String, WorkerInfo> parse(java.io.Reader settings) {
        return new Gson().fromJson(settings, new TypeToken<Map<String, WorkerInfo>>() {
        }.getType());
    }

    /**
     * One work for each data type that the settings name, in the order of the data types.
     */
    public static List<PfWorkManager.Work> create(Context context, Map<String, WorkerInfo> settings) {
        List<PfWorkManager.Work> works = new ArrayList<>();
        for (DataType type : DataType.values()) {
            WorkerInfo info = settings.get(type.name());
            if (info != null) {
                works.add(create(context, type, info));
            }
        }
        return works;
    }

    static PfWorkManager.Work create(Context context, DataType type, WorkerInfo info) {
        Config config = new Config(type, info.period);
        switch (type) {
            case LOCATION_AND_NOTIFICATION:
                return new Combined(config, info.isEnable, ping(context, new Config(DataType.NOTIFICATION, info.period), true),
                        ping(context, new Config(DataType.LOCATION, info.period), true));
            case LOCATION_AND_CN_NOTIFICATION:
                return new Combined(config, info.isEnable, ping(context, new Config(DataType.CN_NOTIFICATION, info.period), true),
                        ping(context, new Config(DataType.LOCATION, info.period), true));
            case LIVE:
            case ONE_ON_ONE_REMIND:
                return new Reminder(context.getApplicationContext(), config, info.isEnable);
            default:
                return ping(context, config, info.isEnable);
        }
    }

    private static Ping ping(Context context, Config config, boolean enabled) {
        Map<String, String> params = new HashMap<>();
        if (config.type != DataType.FLUSH) {
            params.put("uuid", UMAUniqueID.getId(context));
            params.put("locale", Locale.getDefault().toString());
            params.put("type", config.type.name());
        }
        if (config.type == DataType.LOCATION) {
            params.put("location_event_key", LOCATION_EVENT);
        }
        return new Ping(config, enabled, params);
    }

    /**
     * A work is due once per period, at this installation's own time in the period
     * (PfWorkManager.getBaseTime), so that the installations' pings spread over the period.
     */
    static final class Config implements PfWorkManager.PingConfig {
        final DataType type;
        private final long period;

        Config(DataType type, long period) {
            this.type = type;
            this.period = period;
        }

        @Override
        public DataType getDataType() {
            return type;
        }

        @Override
        public long getPeriod() {
            return period;
        }

        @Override
        public long getStartTime() {
            return PfWorkManager.getBaseTime(period);
        }

        /** How long one ping may take. */
        @Override
        public long getTimeout() {
            return TimeUnit.SECONDS.toMillis(30);
        }

        /** The last due time at or before now. */
        @Override
        public long getRefTime() {
            long start = getStartTime();
            return start + (System.currentTimeMillis() - start) / period * period;
        }

        /** Due when none was done yet, or when a due time has passed since the last. */
        @Override
        public boolean isDue(long lastPing) {
            return lastPing < 0 || nextAlarmTime(lastPing) <= System.currentTimeMillis();
        }

        /** The first due time after the given time. */
        @Override
        public long nextAlarmTime(long lastPing) {
            long start = getStartTime();
            return lastPing < start ? start : start + ((lastPing - start) / period + 1) * period;
        }
    }

    /**
     * Each call of getParams gives a new map, which the ping then stamps with _reftime and _retry.
     */
    static class Ping implements PfWorkManager.Work {
        private final Config config;
        private final boolean enabled;
        private final Map<String, String> params;

        Ping(Config config, boolean enabled, Map<String, String> params) {
            this.config = config;
            this.enabled = enabled;
            this.params = params;
        }

        @Override
        public Map<String, String> getParams() {
            return new HashMap<>(params);
        }

        @Override
        public PfWorkManager.PingConfig getConfig() {
            return config;
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }
    }

    /** A ping whose location report follows it. */
    static final class Combined extends PfWorkManager.WorkProvider {
        private final Config config;
        private final boolean enabled;
        private final Map<DataType, PfWorkManager.Work> parts = new EnumMap<>(DataType.class);

        Combined(Config config, boolean enabled, Ping ping, Ping location) {
            this.config = config;
            this.enabled = enabled;
            parts.put(ping.config.type, ping);
            parts.put(location.config.type, location);
        }

        @Override
        public PfWorkManager.Work createWork(DataType dataType) {
            return parts.get(dataType);
        }

        @Override
        public Map<String, String> getParams() {
            return new HashMap<>();
        }

        @Override
        public PfWorkManager.PingConfig getConfig() {
            return config;
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }
    }

    /**
     * Shows a notification for each live that the server lists for the signed-in user; signed
     * out, it asks nothing.
     */
    static final class Reminder extends PfWorkManager.FlushableWork {
        private final Context context;
        private final Config config;
        private final boolean enabled;

        Reminder(Context context, Config config, boolean enabled) {
            this.context = context;
            this.config = config;
            this.enabled = enabled;
        }

        @Override
        protected void flush() {
            Account account = DaltaRex.getAccount();
            if (account.getUserId() == null) {
                return;
            }
            try {
                Live.ListNotificationResponse list = NetworkLive.listNotification(account.getToken(), account.getUserId()).get();
                if (list == null || list.results == null) {
                    return;
                }
                for (Live.ListNotificationResponse.Notification live : list.results) {
                    PushNotifier.show(context, "live", live.liveId.intValue(), context.getString(R.string.app_name), live.message, live.message, null);
                }
            } catch (Exception e) {
                throw Exceptions.propagate(e);
            }
        }

        @Override
        public Map<String, String> getParams() {
            return new HashMap<>();
        }

        @Override
        public PfWorkManager.PingConfig getConfig() {
            return config;
        }

        @Override
        public boolean isEnabled() {
            return enabled;
        }
    }
}
