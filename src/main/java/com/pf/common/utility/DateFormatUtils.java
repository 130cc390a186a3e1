package com.pf.common.utility;

import android.text.format.DateUtils;
import android.util.Pair;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateFormatUtils {

    /**
     * Convert a date string into the pattern provided
     * @param before, provide the before string format
     * @param after, provide the after string format
     * @return  null if unable to convert
     */
    public static String reformatDate(String dateString, String before, String after) {
        // A new formatter is created per call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps digits and month names independent of the device locale.
        SimpleDateFormat sdf = new SimpleDateFormat(before, Locale.US);
        try {
            Date date = sdf.parse(dateString);
            sdf = new SimpleDateFormat(after, Locale.US);
            return sdf.format(date);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Parsing date string using given format
     * @return null if unable to parse
     */
    public static Date parseDate(String dateString, String dateFormat) {
        return parseDate(dateString, dateFormat, false);
    }

    /**
     * Parsing date string using given format
     * @param useGMT use GMT time zone or not
     * @return null if unable to parse
     */
    public static Date parseDate(String dateString, String dateFormat, boolean useGMT) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        if (useGMT) {
            // Without this, the string is read in the device's default time zone.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        }

        try {
            return sdf.parse(dateString);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Transforms date into string in the format provided
     */
    public static String formatDate(Date date, String dateFormat) {
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat, Locale.US);
        return sdf.format(date);
    }

    /**
     * Transforms date into string of the long date style of the default locale
     */
    public static String formatLongDate(Date date) {
        // Uses the default locale and time zone, unlike the Locale.US helpers.
        return DateFormat.getDateInstance(DateFormat.LONG).format(date);
    }

    /**
     * Transforms date into string of the medium date style of the default locale
     */
    public static String formatMediumDate(Date date) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date);
    }

    /**
     * Transforms date into string of the format 'yyyy/MM/dd HH:mm:ss'
     */
    public static String formatDateTime(Date date){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        return sdf.format(date);
    }

    @Deprecated
    public static String formatDateTimeCompat(Date date){
        return formatDateTime(date);
    }

    /**
     * Returns true if date is today
     */
    public static boolean isToday(Date date){
        // Compares calendar dates in the default time zone, not a 24-hour span.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
        String today = sdf.format(new Date());
        String current = sdf.format(date);
        return today.equals(current);
    }

    /**
     * @return the calculated diff in day and hour, hour round up to nearest integer
     */
    public static Pair<Integer, Integer> diffDaysAndHours(Date d1, Date d2) {
        long diffInMs = d1.getTime() - d2.getTime();
        int multiplier = 1;

        // The sign is kept apart so the division works on a positive value. Only the days get the
        // sign back.
        if (diffInMs < 0) {
            multiplier = -1;
            diffInMs = -diffInMs;
        }

        int days = 0;
        int hours = 0;

        if (diffInMs >= DateUtils.DAY_IN_MILLIS) {
            days = (int)(diffInMs / DateUtils.DAY_IN_MILLIS);
            diffInMs -= days * DateUtils.DAY_IN_MILLIS;
        }

        if (diffInMs > DateUtils.HOUR_IN_MILLIS) {
            hours = (int)(diffInMs / DateUtils.HOUR_IN_MILLIS);
            diffInMs -= hours * DateUtils.HOUR_IN_MILLIS;
        }

        // Any leftover minutes round the hours up. Example: 26 h 30 min gives (1, 3), and the same
        // span negated gives (-1, 3).
        if (diffInMs > 0) {
            hours++;
        }

        return Pair.create(days * multiplier, hours);
    }

    public static boolean isSameDay(final Date d1, final Date d2) {
        if (d1 == null || d2 == null) {
            return false;
        }

        final Calendar cal1 = Calendar.getInstance();
        final Calendar cal2 = Calendar.getInstance();
        cal1.setTime(d1);
        cal2.setTime(d2);

        // Uses the default time zone. A null on either side gives false.
        return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
                && cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * Returns the diff in days, rounded up
     */
    public static int diffDaysCeil(Date d1, Date d2) {
        long diffInMs = d1.getTime() - d2.getTime();
        int multiplier = 1;

        if (diffInMs < 0) {
            multiplier = -1;
            diffInMs = -diffInMs;
        }

        int days = 0;

        if (diffInMs > DateUtils.DAY_IN_MILLIS) {
            days = (int)(diffInMs / DateUtils.DAY_IN_MILLIS);
            diffInMs -= days * DateUtils.DAY_IN_MILLIS;
        }

        // Any remainder rounds away from zero. Example: 36 hours gives 2, and minus 36 hours gives
        // -2.
        if (diffInMs > 0) {
            days++;
        }

        return days * multiplier;
    }
}
