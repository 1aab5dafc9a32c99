/*
 * Static date helpers that shift, truncate, compare and format millisecond timestamps with
 * java.util.Calendar and SimpleDateFormat, nearly all in the device's default time zone
 * (paseStamp2Date alone formats in GMT+08:00). getTimeStampWithCurTime splits a timestamp into
 * calendar fields, rebuilds a date string, parses it back through getLongFromTime and then offsets
 * it, handing weeks on to getBeginTime. getBeginTime and getEndTime move a Calendar by a unit and
 * snap it to that unit's edges, with getEndTime asking getLastDayMonthByYear for the month length.
 * The week helpers use Monday-start weeks, and isMatchExpressionTime tests a month, day or hour
 * against a bracketed range. No state is shared; each call builds its own Calendar or formatter.
 */
package com.ixrenix.apaas.widget.view.date;

import android.text.TextUtils;

import com.ixrenix.apaas.utils.SafeParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateUtil {
    /**
     * Fixed millisecond sizes of units; a day is always 86,400,000 ms here, so adding
     * DAY_MILL_SECONDS ignores daylight-saving shifts in the local zone.
     */
    public static final long SEC_MILL_SECONDS = 1000;// 秒转毫秒
    public static final long MINUTE_MILL_SECONDS = 60 * SEC_MILL_SECONDS;// 分钟转毫秒
    public static final long HOUR_MILL_SECONDS = 60 * MINUTE_MILL_SECONDS;// 小时转毫秒
    public static final long DAY_MILL_SECONDS = 24 * HOUR_MILL_SECONDS;// 天转毫秒

    /**
     * 计算某一时间 【将来或过去】 几年、几月、几天、几时、几分、几秒的时间戳主方法
     *
     * @param currTime 传入的当前时间
     * @param unit     时间单位，如year month week day hour minute
     * @param interval 时间间隔，如-1year 0month 1day
     */
    public static long getTimeStampWithCurTime(long currTime, String unit, int interval) {
        // If DateUnit.match yields a unit with no case below, this starting value is returned
        // unchanged.
        long timeStamp = currTime;
        // Fields are read in the default time zone, the same zone getLongFromTime parses the
        // rebuilt string in.
        int curTimeArray[] = getCurrTimeArray(currTime);// 当前时间

        DateUnit dateUnit = DateUnit.match(unit);
        switch (dateUnit) {
            case Year:// 按年计算类时间戳
                // Calendar months are 0-based, hence the +1. The pattern stops at minutes and
                // parse(String) ignores trailing text, so the ":ss" part is dropped and the result
                // is cut to the minute. The lenient parser turns Feb 29 into Mar 1 when the target
                // year is not a leap year.
                timeStamp = getLongFromTime(
                        (curTimeArray[0] + interval) + "-" + (curTimeArray[1] + 1) + "-" + curTimeArray[2] + " " + curTimeArray[3] + ":" + curTimeArray[4] + ":" + curTimeArray[5],
                        "yyyy-MM-dd HH:mm");
                break;
            case Month:// 按月计算类时间戳
                // Only year and month are taken from addMonths; the day is still the original one,
                // so 2023-01-31 plus 1 month builds "2023-2-31", which the lenient parser turns
                // into 2023-03-03.
                int[] date = addMonths(curTimeArray, interval);
                timeStamp = getLongFromTime(
                        date[0] + "-" + (date[1] + 1) + "-" + curTimeArray[2] + " " + curTimeArray[3] + ":" + curTimeArray[4] + ":" + curTimeArray[5],
                        "yyyy-MM-dd HH:mm");
                break;
            case Day:// 按天计算类时间戳
                // Rebuilt at minute precision, then moved by a fixed span; multiplying the int
                // interval by a long constant is done in long arithmetic, so large intervals do
                // not overflow int.
                timeStamp = getLongFromTime(
                        (curTimeArray[0]) + "-" + (curTimeArray[1] + 1) + "-" + curTimeArray[2] + " " + curTimeArray[3] + ":" + curTimeArray[4] + ":" + curTimeArray[5],
                        "yyyy-MM-dd HH:mm");
                timeStamp = timeStamp + interval * DAY_MILL_SECONDS;
                break;
            case Hour:// 按时计算类时间戳
                timeStamp = getLongFromTime(
                        (curTimeArray[0]) + "-" + (curTimeArray[1] + 1) + "-" + curTimeArray[2] + " " + curTimeArray[3] + ":" + curTimeArray[4] + ":" + curTimeArray[5],
                        "yyyy-MM-dd HH:mm");
                timeStamp = timeStamp + interval * HOUR_MILL_SECONDS;
                break;
            case Minute:// 按分计算类时间戳
                timeStamp = getLongFromTime(
                        (curTimeArray[0]) + "-" + (curTimeArray[1] + 1) + "-" + curTimeArray[2] + " " + curTimeArray[3] + ":" + curTimeArray[4] + ":" + curTimeArray[5],
                        "yyyy-MM-dd HH:mm");
                timeStamp = timeStamp + interval * MINUTE_MILL_SECONDS;
                break;
            case Second:// 按秒计算类时间戳
                // Only this case parses with seconds, so seconds survive; milliseconds are lost in
                // every case because the rebuilt string never holds them.
                timeStamp = getLongFromTime(
                        (curTimeArray[0]) + "-" + (curTimeArray[1] + 1) + "-" + curTimeArray[2] + " " + curTimeArray[3] + ":" + curTimeArray[4] + ":" + curTimeArray[5],
                        "yyyy-MM-dd HH:mm:ss");
                timeStamp = timeStamp + interval * SEC_MILL_SECONDS;
                break;
            case Week:// 按周计算类时间戳
                timeStamp = getLongFromTime(
                        (curTimeArray[0]) + "-" + (curTimeArray[1] + 1) + "-" + curTimeArray[2] + " " + curTimeArray[3] + ":" + curTimeArray[4] + ":" + curTimeArray[5],
                        "yyyy-MM-dd HH:mm");
                // For weeks getBeginTime just adds interval * 7 calendar days; it does not snap to
                // a week start.
                timeStamp = getBeginTime(timeStamp, unit, interval);
                break;
        }
        return timeStamp;
    }

    /**
     * Returns {year, 0-based month, day} after Calendar.add. set() keeps the current time of day,
     * but only date fields are read. add clamps the day to the target month, e.g. {2024, 0, 31}
     * plus 1 gives {2024, 1, 29}.
     */
    private static int[] addMonths(int[] date, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(date[0], date[1], date[2]);
        calendar.add(Calendar.MONTH, months);
        return new int[]{
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DATE)
        };
    }

    /**
     * 返回日期数组
     **/
    private static int[] getCurrTimeArray(long curTime) {
        // Gives {year, 0-based month, day, 24-hour hour, minute, second} in the default zone;
        // milliseconds are not returned.
        Calendar calendar = java.util.Calendar.getInstance();
        calendar.setTimeInMillis(curTime);
        return new int[]{
                calendar.get(java.util.Calendar.YEAR),
                calendar.get(java.util.Calendar.MONTH),
                calendar.get(java.util.Calendar.DAY_OF_MONTH),
                calendar.get(java.util.Calendar.HOUR_OF_DAY),
                calendar.get(java.util.Calendar.MINUTE),
                calendar.get(java.util.Calendar.SECOND)
        };
    }

    /**
     * 得到某一个时间段，如年、月、日、周、时、分的起始时间
     *
     * @param unit     year month week day hour minute
     * @param interval 0表示当前所在的时间段【年、月、日、周、时、分】，1代表说在的时间段的下一个，依次类推
     */
    public static long getBeginTime(long currTime, String unit, int interval) {
        // Fields are moved and reset in the default zone. Milliseconds are never reset, so a start
        // keeps currTime's millisecond part: Year with interval 1 from 2023-06-15 10:20:30.456
        // gives 2024-01-01 00:00:00.456.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currTime);
        DateUnit dateUnit = DateUnit.match(unit);
        switch (dateUnit) {
            case Year:// 获得年的起始时间戳
                calendar.add(Calendar.YEAR, interval);
                calendar.set(Calendar.MONTH, 0);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                break;
            case Month:// 每个月的起始时间戳
                calendar.add(Calendar.MONTH, interval);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                break;
            case Day:// 每个天的起始时间戳
                calendar.add(Calendar.DAY_OF_MONTH, interval);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                break;
            case Hour:// 每个小时的起始时间戳
                // Adding HOUR moves by whole hours just as HOUR_OF_DAY would.
                calendar.add(Calendar.HOUR, interval);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                break;
            case Minute:
                calendar.add(Calendar.MINUTE, interval);// 每个分钟的起始时间戳
                calendar.set(Calendar.SECOND, 0);
                break;
            case Week:
                // Week only shifts by 7 days per interval; weekday and time of day stay as they
                // were.
                calendar.add(Calendar.DAY_OF_WEEK, interval * 7);// 按周偏移
                break;
        }
        return calendar.getTimeInMillis();
    }

    /**
     * 得到某一时间段，如年、月、日、周、时、分的结束时间
     *
     * @param unit     year month week day hour minute
     * @param interval 0表示当前所在的时间段【年、月、日、周、时、分】，1代表说在的时间段的下一个，依次类推
     */
    public static long getEndTime(long currTime, String unit, int interval) {
        // Mirrors getBeginTime but fills fields with their last values; milliseconds again keep
        // currTime's value, so an end of day reads 23:59:59 plus those milliseconds.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(currTime);

        DateUnit dateUnit = DateUnit.match(unit);
        switch (dateUnit) {
            case Year:// 年结束时间
                calendar.add(Calendar.YEAR, interval);
                calendar.set(Calendar.MONTH, 11);
                // getLastDayMonthByYear takes a 1-based month, hence the +1; here the month is
                // always December, so the day is 31.
                calendar.set(Calendar.DAY_OF_MONTH, getLastDayMonthByYear(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1));
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                break;
            case Month:// 月结束时间
                calendar.add(Calendar.MONTH, interval);
                // add first clamps the day (Jan 31 plus 1 month becomes Feb 28 or 29), then the
                // day is set to that month's last day.
                calendar.set(Calendar.DAY_OF_MONTH, getLastDayMonthByYear(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1));
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                break;
            case Day:// 天结束时间
                calendar.add(Calendar.DAY_OF_MONTH, interval);
                calendar.set(Calendar.HOUR_OF_DAY, 23);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                break;
            case Hour:// 时结束时间
                calendar.add(Calendar.HOUR, interval);
                calendar.set(Calendar.MINUTE, 59);
                calendar.set(Calendar.SECOND, 59);
                break;
            case Minute:// 分结束时间
                calendar.add(Calendar.MINUTE, interval);
                calendar.set(Calendar.SECOND, 59);
                break;
            case Week:// 周结束时间
                // Same shift as getBeginTime, so for Week both methods return the same instant.
                calendar.add(Calendar.DAY_OF_WEEK, interval * 7);
                break;
        }
        return calendar.getTimeInMillis();
    }

    /**
     * 根据指定格式的时间和格式得到对应的时间戳
     */
    public static long getLongFromTime(String dateString, String mode) {
        // A new formatter per call, in the default zone and locale and lenient, so out-of-range
        // fields roll over instead of failing; parse(String) needs only a matching prefix. Text
        // that does not start in the pattern's form raises IllegalArgumentException with the
        // ParseException as cause.
        SimpleDateFormat ff = new SimpleDateFormat(mode);
        Date d = null;
        try {
            d = ff.parse(dateString);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Unparseable time: " + dateString, e);
        }
        return d.getTime();
    }

    /**
     * 根据时间戳和格式得到对应的时间
     */
    public static String paseStamp2Date(String dateStamp, String mode) {
        SimpleDateFormat formatter = new SimpleDateFormat(mode);
        // Formats in GMT+08:00 whatever the device zone is, unlike the other helpers here.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        // A non-numeric stamp throws NumberFormatException to the caller.
        long lcc_time = Long.valueOf(dateStamp);
        return formatter.format(new Date(lcc_time));
    }

    /**
     * 获取当年第一天
     *
     * @param year 年份
     * @return date
     */
    public static Date getYearFirst(int year) {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes every field, so the result is Jan 1 00:00:00.000 in the default zone, not
        // the current time of day.
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        return calendar.getTime();
    }

    /**
     * 获取当年最后一天
     *
     * @param year 年份
     * @return date
     */
    public static Date getYearLast(int year) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(Calendar.YEAR, year);
        // roll wraps inside the year without changing it, so stepping back from day 1 lands on Dec
        // 31 00:00:00.000 (day 365 or 366).
        calendar.roll(Calendar.DAY_OF_YEAR, -1);
        return calendar.getTime();
    }

    /**
     * 获取某年某月的最后一天
     *
     * @param year  年
     * @param month 月
     * @return 最后一天
     */
    public static Date getLastDayOfMonthByYear(int year, int month) {
        // month is 1-based; the result is midnight of the last day, e.g. (2024, 2) gives
        // 2024-02-29 00:00:00.000.
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(Calendar.YEAR, year);
        //设置月份
        cal.set(Calendar.MONTH, month - 1);
        //获取某月最大天数
        int lastDay = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        //设置日历中月份的最大天数
        cal.set(Calendar.DAY_OF_MONTH, lastDay);
        return cal.getTime();
    }

    /**
     * 获取某年某月的最后一天
     *
     * @param year  年
     * @param month 月
     * @return 最后一天
     */
    public static int getLastDayMonthByYear(int year, int month) {
        // Returns only the day count for a 1-based month, e.g. (2023, 2) gives 28.
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(Calendar.YEAR, year);
        //设置月份
        cal.set(Calendar.MONTH, month - 1);
        //获取某月最大天数
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 格式化日期为yyyy-MM-dd格式
     */
    public static String formatDate(Date date) {
        // A null date formats today's date.
        if (date == null) {
            date = new Date();
    }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
}

    /**
     * 格式化日期为yyyy-MM-dd HH:mm:ss格式
     */
    public static String formatLong(long time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date(time));
}

    /**
     * 格式化日期时间
     */
    public static long formatLong(long time, String format) {
        // Formats and re-parses with the same pattern, dropping whatever precision the pattern
        // lacks: with "yyyy-MM-dd" any time of day becomes local midnight. An invalid pattern or
        // failed parse returns time unchanged.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            String newDate = sdf.format(new Date(time));
            Date date = sdf.parse(newDate);
            return date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }
    /**
     * 格式化日期时间
     */
    public static String formatLong2(long time, String format) {
        // An invalid pattern is caught and yields an empty string.
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(format);
            return sdf.format(new Date(time));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
    /**
     * 获取年份
     */
    public static int getCurrYear() {

        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR);
    }

    /**
     * 获取指定日期是第几周
     */
    public static int getWeekOfYear(Date dt) {
        // Weeks start on Monday and week 1 must lie wholly in the year, so days before the year's
        // first Monday count in the previous year's last week.
        GregorianCalendar g = new GregorianCalendar();
        g.setFirstDayOfWeek(Calendar.MONDAY);
        g.setMinimalDaysInFirstWeek(7);
        g.setTime(dt);
        return g.get(Calendar.WEEK_OF_YEAR);
    }

    /**
     * 返回指定年份最大周数
     *
     * @param year 年
     * @return 周数
     */
    public static int getMaxWeekNumOfYear(int year) {
        GregorianCalendar gc = new GregorianCalendar();
        // Under those rules Dec 31 always sits in its own year's last week, so its week number is
        // the year's week count.
        gc.set(year, Calendar.DECEMBER, 31, 23, 59, 59);
        return getWeekOfYear(gc.getTime());
    }

    /**
     * 取得指定年指定周的开始日期
     *
     * @param year 年
     * @param week 周
     * @return 开始日期
     */
    public static Date getFirstDayOfWeek(int year, int week) {
        // week is an offset from the year's first week: 0 gives that week's Monday, 1 the next.
        // For 2022 the start is Mon Jan 3, plus 7 days is Jan 10, whose Monday is Jan 10.
        Calendar calFirst = (GregorianCalendar) getFirstDayOfWeek(year).clone();
        calFirst.add(Calendar.DATE, week * 7);

        return getFirstDayOfWeek(calFirst.getTime());
    }

    /**
     * 取得指定年指定周的结束日期     *
     *
     * @param year 年
     * @param week 周
     * @return 结束日期
     */
    public static Date getLastDayOfWeek(int year, int week) {
        // Same offset as getFirstDayOfWeek(year, week), then taken to the end of that week.
        Calendar calFirst = (GregorianCalendar) getFirstDayOfWeek(year).clone();
        calFirst.add(Calendar.DATE, week * 7);

        return getLastDayOfWeek(calFirst.getTime());
    }

    /**
     * 取得指定年第一周的第一天
     *
     * @param year 年
     * @return 开始日期
     */
    public static Calendar getFirstDayOfWeek(int year) {
        // set() leaves the current milliseconds in place, so the result is 00:00:00 plus those
        // milliseconds.
        Calendar cal = new GregorianCalendar();
        cal.set(year, Calendar.JANUARY, 1, 0, 0, 0);

        Calendar cal1 = (GregorianCalendar) cal.clone();

        // 得到1月1日是星期几
        int dayOfYear = cal1.get(Calendar.DAY_OF_WEEK);
        int iMondy = Calendar.MONDAY;// 获取周一在Calendar中周枚举值
        // Only a Friday, Saturday or Sunday Jan 1 moves forward to the next Monday; a
        // Monday-to-Thursday Jan 1 is returned as is, not the Monday before it. Jan 1 2022 is a
        // Saturday, so this steps to Mon Jan 3.
        if (dayOfYear == Calendar.FRIDAY || dayOfYear == Calendar.SATURDAY || dayOfYear == Calendar.SUNDAY) {
            while (true) {
                if (cal1.get(Calendar.DAY_OF_WEEK) == iMondy) {
                    break;// 退出
                }
                cal.add(Calendar.DAY_OF_YEAR, 1);// 已便取得周一的那一天
                // cal1 is re-cloned so the check sees the advanced date; from Friday the loop adds
                // at most three days.
                cal1 = (GregorianCalendar) cal.clone();
            }
        }
        return cal;
    }

    /**
     * 取得某天所在周的第一天
     *
     * @param date 日期
     * @return 周开始时间
     */
    public static Date getFirstDayOfWeek(Date date) {
        Calendar c = new GregorianCalendar();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setTime(date);
        // Moves to Monday of the same Monday-start week, keeping the time of day; a Sunday goes
        // back six days.
        c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
        return c.getTime();
    }

    /**
     * 取得某天所在周的最后一天
     *
     * @param date 日期
     * @return 周结束时间
     */
    public static Date getLastDayOfWeek(Date date) {
        Calendar c = new GregorianCalendar();
        c.setFirstDayOfWeek(Calendar.MONDAY);
        c.setTime(date);
        // MONDAY + 6 is 8, past SATURDAY; the lenient calendar counts it as six days after the
        // Monday week start, i.e. that week's Sunday.
        c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek() + 6);
        return c.getTime();
    }

    /**
     * 判断指定日期是否为年的最后一周的最后一天。
     *
     * @param lastDate lastDate类型  boolean 是否为年的最后一周的最后一天
     */
    public static boolean isLastDayInYearLastWeek(Date lastDate) {
        Calendar c = new GregorianCalendar();
        c.setTime(lastDate);
        // Only the weekday is checked, not the year: 5, 6, 7 and 1 are Calendar's THURSDAY,
        // FRIDAY, SATURDAY and SUNDAY, so any such date returns true.
        int day = c.get(Calendar.DAY_OF_WEEK);
        switch (day) {
            case 5:
            case 6:
            case 7:
            case 1:
                return true;
            default:
                return false;
        }
    }

    /**
     * 取得指定年的最后一天
     *
     * @param year 年份
     * @return 最后一天
     */
    public static Date getLastDayOfYear(int year) {
        GregorianCalendar gc = new GregorianCalendar();
        // Dec 31 at 00:00:00, with the current milliseconds left in place since set() does not
        // clear them.
        gc.set(year, Calendar.DECEMBER, 31, 0, 0, 0);

        return gc.getTime();
    }

    /**
     * nowTime within one second of either bound counts as inside; otherwise it must lie strictly
     * between them. With start 10:00:00.000 and end 11:00:00.000, 10:00:00.800 is inside by the
     * tolerance and 09:59:58 is not.
     */
    public static boolean isEffectiveDate(Date nowTime, Date startTime, Date endTime) {

        if (Math.abs(nowTime.getTime() - startTime.getTime()) < 1000 || Math.abs(nowTime.getTime() - endTime.getTime()) < 1000) {

            return true;
        }
        boolean result = false;
        Calendar date = new GregorianCalendar();
        date.setTime(nowTime);
        Calendar begin = new GregorianCalendar();
        begin.setTime(startTime);
        Calendar end = new GregorianCalendar();
        end.setTime(endTime);
        if (date.after(begin) && date.before(end)) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * 是否符合时间表达式
     */
    public static boolean isMatchExpressionTime(DateValue dateValue, String timeExpress) {
        // An empty or null expression matches nothing.
        if (TextUtils.isEmpty(timeExpress)) {
            return false;
        }
        // format(Object) accepts the Long from getTime() and formats it as a date; a DateValue
        // without a date gives 0, the epoch.
        String timeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dateValue.getTime());

        try {

            // Spaces and any "le:" are removed and full-width commas made ASCII, so "hour[8， 18]"
            // becomes "hour[8,18]".
            timeExpress = timeExpress.replace(" ", "").replace("le:", "").replace("，", ",");
            String leftBarckets = "";
            String rightBarckets = "";
            String current = "";
            if (timeExpress.startsWith("month[") || timeExpress.startsWith("month(")) {//月
                // The lower bound is the text between the opening bracket and the first comma; the
                // current field is cut by position from the yyyy-MM-dd HH:mm:ss text (month 5-7,
                // day 8-10, hour 11-13).
                leftBarckets = timeExpress.substring(6, timeExpress.indexOf(","));
                current = timeStr.substring(5, 7);
            } else if (timeExpress.startsWith("day[") || timeExpress.startsWith("day(")) {//日
                leftBarckets = timeExpress.substring(4, timeExpress.indexOf(","));
                current = timeStr.substring(8, 10);
            } else if (timeExpress.startsWith("hour[") || timeExpress.startsWith("hour(")) {//时
                leftBarckets = timeExpress.substring(5, timeExpress.indexOf(","));
                current = timeStr.substring(11, 13);
            } else {
                return false;
            }

            // The upper bound runs up to the last character, dropped as the closing bracket.
            // Bracket kinds are not checked, so both ends are inclusive. A missing comma makes
            // substring throw, which the catch turns into false.
            rightBarckets = timeExpress.substring(timeExpress.indexOf(",") + 1, timeExpress.length() - 1);

            // A leading zero is stripped: "09" becomes "9", and "00" becomes "0" rather than an
            // empty string.
            if (current.startsWith("0")) {
                if (!current.endsWith("0")) {
                    current = current.replace("0", "");
                } else {
                    current = "0";
                }
            }
            int left = SafeParser.safeToInt(leftBarckets);
            int right = SafeParser.safeToInt(rightBarckets);
            int cur = SafeParser.safeToInt(current);

            // E.g. "hour[8,18]" at 09:30 gives left 8, right 18 and cur 9, so it matches.
            if (cur >= left && cur <= right) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }


    }

}
