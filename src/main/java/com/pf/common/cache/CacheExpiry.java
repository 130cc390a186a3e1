/*
 * Expiry policies decide whether a cache entry stamped with a date is stale; tag is used only in
 * the debug line each policy logs. TimeGapPolicy and SameDayPolicy treat a null date as not
 * expired. AppLifePolicy compares the date against the app launch time, and ForceExpiredPolicy
 * expires everything.
 */
package com.pf.common.cache;

import com.pf.common.AppContext;
import com.pf.common.utility.DateFormatUtils;
import com.pf.common.utility.Log;

import java.util.Date;

public final class CacheExpiry {
    public interface ExpiryPolicy {
        boolean isExpired(Date date, String tag);
    }

    /**
     * Expired when the entry is older than thresholdMillis, or dated in the future, such as after
     * a clock change. With a 60000 ms threshold, an entry 90000 ms old is expired and one 30000 ms
     * old is not.
     */
    public static class TimeGapPolicy implements ExpiryPolicy {
        long thresholdMillis;

        public TimeGapPolicy(long thresholdMillis) {
            this.thresholdMillis = thresholdMillis;
        }

        @Override
        public boolean isExpired(Date date, String tag) {
            boolean expired = false;
            if (date != null) {
                Date now = new Date(System.currentTimeMillis());
                long deltaTime = now.getTime() - date.getTime();
                if (deltaTime > thresholdMillis || deltaTime < 0) {
                    expired = true;
                }
                Log.debug("NetTask", String.format("Cache Available(%s), Method(Time Gap), Last(%s), Now(%s), Require(%d), Url(%s)",
                        String.valueOf(!expired),
                        DateFormatUtils.formatDateTimeCompat(date),
                        DateFormatUtils.formatDateTimeCompat(now),
                        thresholdMillis,
                        tag
                ));
            }
            return expired;
        }
    }

    public static class SameDayPolicy implements ExpiryPolicy {
        @Override
        public boolean isExpired(Date date, String tag) {
            boolean expired = false;
            if (date != null) {
                Date now = new Date(System.currentTimeMillis());
                // The day comparison is left to DateFormatUtils.isSameDay, so an entry from just
                // before midnight expires moments later.
                if (!DateFormatUtils.isSameDay(now, date)) expired = true;
                Log.debug("NetTask", String.format("Cache Available(%s), Method(Same Day), Last(%s), Now(%s),Url(%s)",
                        String.valueOf(!expired),
                        DateFormatUtils.formatDateTimeCompat(date),
                        DateFormatUtils.formatDateTimeCompat(now),
                        tag ));
            }
            return expired;
        }
    }

    /**
     * Entries stamped before this process's launch time are stale, so cached data lasts only
     * within one app run. The date must not be null, because it is dereferenced directly.
     */
    public static class AppLifePolicy implements ExpiryPolicy {
        @Override
        public boolean isExpired(Date date, String tag) {
            long appLaunchTime = AppContext.getLaunchTime();
            Date launchDate = new Date(appLaunchTime);
            boolean expired = false;
            if (date.before(launchDate)) {
                expired = true;
            }
            // The logged gap is entry time minus launch time in milliseconds; it is negative when
            // the entry is expired.
            Log.debug("NetTask", String.format("Cache Available (%s), Method(App Life), Last(%s), App Launch(%s), Require(%d), Url(%s)",
                    String.valueOf(!expired),
                    DateFormatUtils.formatDateTimeCompat(date),
                    DateFormatUtils.formatDateTimeCompat(launchDate),
                    date.getTime() - launchDate.getTime(),
                    tag
            ));
            return expired;
        }
    }

    public static class ForceExpiredPolicy implements ExpiryPolicy {
        @Override
        public boolean isExpired(Date date, String tag) {
            boolean expired = true;
            Log.debug("NetTask", String.format("Cache Available (%s), Method (Force Expired), Url(%s)",
                    String.valueOf(false),
                    tag
            ));
            return expired;
        }
    }
}
