/*
 * Date and time helpers that format, parse and compare times with a new SimpleDateFormat on each
 * call. The current time comes from TrueTimeService, and only the no-argument getIxreNixTime falls
 * back to the device clock. getCurrentDate and getCurrentEndDate build on the formatted service
 * time to get the start and the last second of today. The stamp and precise-minute formatters pin
 * output to GMT+08:00, while the others use the default time zone.
 */
package ixrenix.quarora.workreports.util;

import android.content.Context;

import com.ixrenix.apaas.servicese.truetime.TrueTimeService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * 日期格式化
 */
public class DateUtil {

    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String DATE_FORMAT_MINUTE = "yyyy-MM-dd HH:mm:ss";

    /**
     * Returns epoch milliseconds from TrueTimeService, or the device clock if that call throws any
     * exception.
     */
    public static long getIxreNixTime() {
        long currentTime;
        try {
            currentTime = TrueTimeService.getTime();
        } catch (Exception e) {
            e.printStackTrace();
            currentTime = System.currentTimeMillis();
        }
        return currentTime;
    }

    /**
     * Unlike the overload above, parses the getTrueTime string as epoch milliseconds with no
     * fallback, so a failure there or a non-numeric value reaches the caller.
     */
    public static String getIxreNixTime(String formatType){
        SimpleDateFormat sdf = new SimpleDateFormat(formatType);
        return sdf.format(new Date(Long.parseLong(TrueTimeService.getTrueTime())));
    }

    public static String getTime2PreciseMin(String formatType) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatType);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        long tsLong = System.currentTimeMillis();
        return sdf.format(new Date(tsLong));
    }

    /**
     * Parse failures are rethrown as IllegalArgumentException carrying the input, so callers never
     * get a sentinel value.
     */
    public static long getLongFromTime(String time,String formatType){
        SimpleDateFormat sdf = new SimpleDateFormat(formatType);
        Date date = null;
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Unparseable time: " + time, e);
        }
        return date.getTime();
    }

    public static String paseStamp2Date(String dataStamp,String formatType) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatType);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        // dataStamp must be decimal epoch milliseconds; anything else throws
        // NumberFormatException.
        Long tsLong = new Long(dataStamp);
        return sdf.format(new Date(tsLong));
    }


    /**
     * 获取所在周的第一天和最后一天
     *
     * @param date
     */
    public static String[] getWeekFirstAndLastDay(Date date) {
        if (date == null) {
            return null;
        }
        String[] strings = new String[2];
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        Calendar calendar = Calendar.getInstance();
        // With Monday as the first day, setting DAY_OF_WEEK to Monday moves back to the Monday of
        // the same week; with Sunday first, a Sunday input would jump forward to the next Monday.
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        strings[0] = sdf.format(calendar.getTime());
        // The end is six days of milliseconds after that Monday, which is the Sunday; both ends
        // keep only yyyy-MM-dd.
        Date d = new Date(calendar.getTimeInMillis() + 6 * 24 * 60 * 60 * 1000);
        strings[1] = sdf.format(d);
        return strings;
    }

    /**
     * 前秒与目标秒相差差值
     *
     * @param preDate
     * @param currentDate
     */
    public static long compareSecond(String preDate, String currentDate, String formatType) {
        Date date1, date2;
        SimpleDateFormat sdf = new SimpleDateFormat(formatType);
        try {
            date1 = sdf.parse(preDate);
            date2 = sdf.parse(currentDate);
            // Positive when preDate is later: with format HH:mm:ss, 10:00:30 and 10:00:00 give
            // 30000 ms, so 30. Returns -1 if either string fails to parse.
            long diff = date1.getTime() - date2.getTime();
            return diff / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return -1;
    }


    public static long getCurrentDate(Context context) {
        String currentDate = getIxreNixTime(DATE_FORMAT);
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        long currentTime;
        try {
            // Formatting to yyyy-MM-dd and parsing back drops the time of day, giving local
            // midnight today in milliseconds; the fallback is the current instant, not midnight.
            currentTime = sdf.parse(currentDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            currentTime = new Date().getTime();
        }
        return currentTime;

    }

    public static long getCurrentEndDate(Context context) {
        // Appending 23:59:59 and parsing with the full format gives the last whole second of
        // today.
        String currentDate = getIxreNixTime(DATE_FORMAT) + " 23:59:59";
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_MINUTE);
        long currentTime;
        try {
            currentTime = sdf.parse(currentDate).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            currentTime = new Date().getTime();
        }
        return currentTime;
    }

    public static Date getLastYearTime(Date date){
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.YEAR,-1);
        return calendar.getTime();
    }


}
