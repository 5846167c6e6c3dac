/*
 * Provides date helpers for day comparisons and locale-aware formatting. The day checks share one
 * static Calendar in the default time zone, and every call overwrites it, so those calls must not
 * overlap across threads. Each formatter is built fresh per call with the first locale of the
 * app's resource configuration. When no pattern is given, the formatter falls back to platform
 * SHORT or LONG styles, and the zone variants override the time zone only for a non-empty zone id.
 */
package com.evdedex.internal;

import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class DateHelper {

    private static Calendar calendar = Calendar.getInstance();

    /**
     *
     * @param date in millisecond
     * @return true if yesterday, false otherwise
     */
    public static boolean isYesterday(long date) {
        // The input's fields are read before the same Calendar is reset to now; e.g. if now is 1
        // March, subtracting one day gives 28 or 29 February, and the input matches only if its
        // year, month and day equal that day.
        calendar.setTimeInMillis(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.DATE, -1);

        return  year == calendar.get(Calendar.YEAR)
                && month == calendar.get(Calendar.MONTH)
                && day == calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     *
     * @param date in millisecond
     * @return true if Tomorrow, false otherwise
     */
    public static boolean isTomorrow(long date) {
        // Same check as isYesterday but one day ahead; add rolls across month and year, so on 31
        // December it compares against 1 January of the next year.
        calendar.setTimeInMillis(date);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.add(Calendar.DATE, 1);

        return  year == calendar.get(Calendar.YEAR)
                && month == calendar.get(Calendar.MONTH)
                && day == calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Get start of the day
     * @param date in millisecond
     * @return mills of start of the day
     */
    public static long getStartOfDay(long date) {
        // Truncates to midnight of the input's day in the calendar's zone and returns it in
        // milliseconds.
        calendar.setTimeInMillis(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        calendar.set(Calendar.MILLISECOND, 0);

        return calendar.getTimeInMillis();
    }

    public static boolean isToday(long date) {
        return DateUtils.isToday(date);
    }

    public static String formatWithPattern(String pattern, long date) {
        return createDateFormat(pattern).format(new Date(date));
    }

    public static String formatInZone(String pattern, long date, String timezone) {
        DateFormat sdf = createDateFormat(pattern);
        // An empty or null zone keeps the default zone; an unknown id makes TimeZone.getTimeZone
        // return GMT.
        if(!TextUtils.isEmpty(timezone)) {
            sdf.setTimeZone(TimeZone.getTimeZone(timezone));
        }
        return sdf.format(new Date(date));
    }

    private static DateFormat createDateFormat(String pattern) {
        DateFormat dateFormat;
        Locale l = getLocale();
        if(!TextUtils.isEmpty(pattern)) {
            dateFormat = new SimpleDateFormat(pattern, l);
        } else {
            // With no pattern only a short time is produced, e.g. hours and minutes, with no date.
            dateFormat = DateFormat.getTimeInstance(SimpleDateFormat.SHORT, l);
        }
        return dateFormat;
    }

    private static Locale getLocale() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and later the first entry of the locale list is the preferred locale;
            // older releases expose a single locale field.
            return SdkCore.instance.appContext.getResources().getConfiguration().getLocales().get(0);
        } else {
            return SdkCore.instance.appContext.getResources().getConfiguration().locale;
        }
    }

    public static String formatDate(String pattern, long date) {
        Locale l = getLocale();
        DateFormat dateFormat;
        if(!TextUtils.isEmpty(pattern)) {
            dateFormat = new SimpleDateFormat(pattern, l);
        } else {
            // Without a pattern this gives a short date, whereas createDateFormat gives a short
            // time.
            dateFormat = DateFormat.getDateInstance(SimpleDateFormat.SHORT, l);
        }
        return dateFormat.format(new Date(date));
    }

    public static String formatTime(String pattern, long date) {
        DateFormat sdf = createDateTimeFormat(pattern, SimpleDateFormat.SHORT);
        return sdf.format(new Date(date));
    }

    public static String formatDateInZone(String pattern, long date, String timezone) {
        // Without a pattern this gives a long date followed by a short time; formatTime uses a
        // short date instead.
        DateFormat sdf = createDateTimeFormat(pattern, SimpleDateFormat.LONG);
        if(!TextUtils.isEmpty(timezone)) {
            sdf.setTimeZone(TimeZone.getTimeZone(timezone));
        }
        return sdf.format(new Date(date));
    }

    public static DateFormat createDateTimeFormat(String pattern, int style) {
        DateFormat dateFormat;
        Locale l = getLocale();
        if(!TextUtils.isEmpty(pattern)) {
            dateFormat = new SimpleDateFormat(pattern, l);
        } else {
            // style sets only the date part; the time part is always SHORT.
            dateFormat = DateFormat.getDateTimeInstance(style, SimpleDateFormat.SHORT, l);
        }
        return dateFormat;
    }
}
