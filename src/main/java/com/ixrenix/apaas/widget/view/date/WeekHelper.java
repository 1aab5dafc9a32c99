/*
 * Computes ISO weeks using Calendar instances set to Monday first and a four-day minimum first
 * week. getSelectYear finds a date's week-based year. getWeeksByYear lists every week of such a
 * year, starting at its week-1 Monday. getWeekStartAndEndDay formats the Monday and Sunday around
 * a date. WeekPickerDialog uses the first two together.
 */
package com.ixrenix.apaas.widget.view.date;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * ISO weeks (Monday first, week 1 holds the year's first Thursday).
 */
public class WeekHelper {
    private static Calendar isoCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // A four-day minimum makes week 1 the week containing 4 January, so it always holds the
        // year's first Thursday.
        calendar.setMinimalDaysInFirstWeek(4);
        return calendar;
    }

    /**
     * The week-based year the date belongs to (the last days of December may be week 1 of the
     * next year).
     */
    public static int getSelectYear(Calendar selected) {
        Calendar calendar = isoCalendar();
        calendar.setTime(selected.getTime());
        // For example, Monday 30 December 2024 falls in the week containing 1 January 2025, so
        // this returns 2025.
        return calendar.getWeekYear();
    }

    public static List<Week> getWeeksByYear(int year) {
        List<Week> weeks = new ArrayList<>();
        Calendar calendar = isoCalendar();
        int count = 0;
        // Starts at Monday of week 1, which may fall in the previous December; for 2025 it is 30
        // December 2024.
        calendar.setWeekDate(year, 1, Calendar.MONDAY);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Steps one week at a time until the Monday's week-based year changes, which yields 52 or
        // 53 weeks.
        while (calendar.getWeekYear() == year) {
            count++;
            Date begin = calendar.getTime();
            Calendar end = (Calendar) calendar.clone();
            end.add(Calendar.DAY_OF_MONTH, 6);
            // The end is Sunday 23:59:59; its milliseconds stay 0, carried over from the begin.
            end.set(Calendar.HOUR_OF_DAY, 23);
            end.set(Calendar.MINUTE, 59);
            end.set(Calendar.SECOND, 59);
            weeks.add(new Week(count, begin, end.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, 7);
        }
        return weeks;
    }

    /**
     * Monday and Sunday of the date's week as "yyyy/MM/dd".
     */
    public static String[] getWeekStartAndEndDay(Date date) {
        Calendar calendar = isoCalendar();
        calendar.setTime(date);
        // Setting DAY_OF_WEEK to Monday resolves within the Monday-first week, so a Sunday moves
        // back six days rather than forward one.
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
        String start = format.format(calendar.getTime());
        calendar.add(Calendar.DAY_OF_MONTH, 6);
        return new String[]{start, format.format(calendar.getTime())};
    }
}
