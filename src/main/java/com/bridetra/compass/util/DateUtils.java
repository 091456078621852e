/*
 * Builds and reads dates in the "yyyy-MM-dd" form using the device's default time zone. It also
 * maps a date to a short Chinese weekday name.
 */
package com.bridetra.compass.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Dates are "yyyy-MM-dd": zero-padded and year first, so they also order correctly as strings.
 */
public class DateUtils {
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one: Sunday is 1 there, so it lands at index 0.
     */
    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};

    public static String getCurrentDate() {
        return getFormattedDate(0);
    }

    /**
     * The date the given number of days after today.
     */
    public static String getFormattedDate(int days) {
        Calendar calendar = Calendar.getInstance();
        // add rolls over months and years, so adding 1 on the last day of a year gives the first
        // day of the next; a negative count goes back.
        calendar.add(Calendar.DAY_OF_MONTH, days);
        // Locale.US keeps the digits ASCII on every device, and a new formatter per call means
        // none is shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.getTime());
    }

    /**
     * A "yyyy-MM-dd" date to its weekday, e.g. "2026-12-15" gives "周二"; an unreadable date gives "".
     */
    public static String getWeekDay(String date) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(date));
            return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }
}
