package com.ixrenix.quarora.calendar;

import android.content.Context;

import com.ixrenix.quarora.calendar.model.CalendarDate;

import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Day arithmetic of the calendar widgets. Days are counted in GMT+08:00, as the form's date
 * values (DateUtil.date2Stamp / paseStamp2Date) are.
 */
public class CalendarUtil {
    private static final TimeZone ZONE = TimeZone.getTimeZone("GMT+08:00");

    private static Calendar calendarOf(CalendarDate date) {
        Calendar calendar = Calendar.getInstance(ZONE);
        calendar.clear();
        calendar.set(date.year, date.month, date.day);
        return calendar;
    }

    private static CalendarDate dateOf(Calendar calendar) {
        return new CalendarDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    /** "yyyy-MM-dd" */
    public static String getFormatDate(CalendarDate date) {
        return String.format(Locale.US, "%04d-%02d-%02d", date.year, date.month + 1, date.day);
    }

    public static CalendarDate addDays(CalendarDate date, int days) {
        Calendar calendar = calendarOf(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return dateOf(calendar);
    }

    public static CalendarDate addMonth(CalendarDate date, int months) {
        Calendar calendar = calendarOf(date);
        calendar.add(Calendar.MONTH, months);
        return dateOf(calendar);
    }

    public static CalendarDate plusOneDay(CalendarDate date) {
        return addDays(date, 1);
    }

    public static CalendarDate subtractOneDay(CalendarDate date) {
        return addDays(date, -1);
    }

    /** The day's start as a time stamp. */
    public static long toTimeMillis(CalendarDate date) {
        return calendarOf(date).getTimeInMillis();
    }

    /** The key of a time stamp's day in the hint maps: its "yyyy-MM-dd". */
    public static String getHashStr(long time) {
        Calendar calendar = Calendar.getInstance(ZONE);
        calendar.setTimeInMillis(time);
        return getFormatDate(dateOf(calendar));
    }

    public static CalendarDate getCurrentTime(Context context) {
        return dateOf(Calendar.getInstance(ZONE));
    }

    /** The number of days of a (zero-based) month. */
    public static int getMonthDays(int year, int month) {
        return calendarOf(new CalendarDate(year, month, 1)).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /** 0 for Sunday .. 6 for Saturday. */
    public static int getFirstDayOfWeek(int year, int month) {
        return calendarOf(new CalendarDate(year, month, 1)).get(Calendar.DAY_OF_WEEK) - 1;
    }
}
