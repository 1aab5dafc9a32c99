/*
 * Converts formula strings such as day(1), hour(-2,3), month(-1,) or year(,2) into "yyyy-MM-dd
 * HH:mm" text relative to the current moment. parseDate picks a branch by prefix and splits the
 * arguments in parentheses at the comma. It then treats each argument as a full date, a year-month
 * or a numeric offset. Day, hour and minute offsets shift the current instant through
 * addDateByUnit. Year and month offsets rebuild the date from calendar fields returned by
 * getYearRelative and getMonthOfYearRelative, and the time of day comes from the GMT+08:00
 * getters.
 */
package com.ixrenix.apaas.widget.view.date;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Holds only static helpers and no state; every reading of the current time goes through
 * getCurrTime.
 */
public class ParseRelativeDateUtil {


    /**
     * 是否是相对时间
     **/
    public static boolean isRelativeDate(String date) {
        // Matching is by prefix only, so "dayX" also counts; a null argument throws
        // NullPointerException because startsWith is called on it.
        if (date.startsWith("day") || date.startsWith("hour") || date.startsWith("minute") || date.startsWith("year") || date.startsWith("month")) {
            return true;
        }
        return false;
    }


    /***
     * 该方法作用：根据相对时间的公式 和 语义 转换成绝对的时间（yyyy-MM-dd HH:mm）
     * 如 day(1) → 明天当前时分
     *    支持 day、hour、minute、year、month
     *
     *  若是有区间 按逗号分隔，返回起始和结束两个值；单点时两个值相同
     *
     **/
    public static List<String> parseDate(String date) {
        // For any recognized formula this holds two strings, start then end; a range with both
        // sides blank yields one empty string, and an unrecognized prefix yields the input itself.
        List<String> ret = new ArrayList<>();


        // Padded to two digits once up front, e.g. 7 becomes "07", so every branch appends the
        // same month, day, hour and minute text.
        String month = addZero(getMonth());
        String day = addZero(getDay());
        String hourOfDay = addZero(getHourOfDay());
        String minute = addZero(getMinute());

        String start;
        String end;
        //day(-1,) || day(,1) || day(-1,1) || day(1)
        if (date.startsWith("day") || date.startsWith("hour") || date.startsWith("minute")) {

            //自定义区间段
            if (date.contains(",")) {

                // Text between "(" and ",": for "day(-1,2)" start is "-1" and end is "2". A
                // missing ")" makes indexOf return -1, and substring throws
                // StringIndexOutOfBoundsException.
                start = date.substring(date.indexOf("(") + 1, date.indexOf(",")).trim();

                end = date.substring(date.indexOf(",") + 1, date.indexOf(")")).trim();

                // Both sides blank, as in "day(,)", means no bound at all, so a single empty
                // string is returned instead of a pair.
                if (TextUtils.isEmpty(start) && TextUtils.isEmpty(end)) {
                    ret.add("");
                    return ret;
                }

                // A blank side defaults to offset zero, which is the current moment: "day(-3,)"
                // ends now.
                if (TextUtils.isEmpty(start)) {
                    start = "0";
                }

                if (TextUtils.isEmpty(end)) {
                    end = "0";
                }

                // Three dash-separated parts mean a full date such as "2024-05-01"; the current
                // HH:mm is appended unless the text already has a colon.
                if (start.split("-").length == 3) {//绝对时间
                    if (!start.contains(":")) start = start + " " + hourOfDay + ":" + minute;
                    ret.add(start);
                } else if (start.startsWith("-") || start.split("-").length != 2) {//相对偏移
                    // getTime is given a non-empty string, so per its contract it returns the
                    // current instant; the offset is applied to now, and formatting drops the
                    // seconds.
                    Date currDate = new Date(getTime((getDate() + " " + hourOfDay + ":" + minute), "yyyy-MM-dd HH:mm"));
                    // Each offset counts in the unit of its prefix: days, hours or minutes.
                    // Double.valueOf allows fractions, so day "0.5" is twelve hours. Non-numeric
                    // text throws NumberFormatException out of parseDate.
                    Date s_start = addDateByUnit(date, currDate, Double.valueOf(start));
                    // Formats in the JVM default time zone, not the fixed GMT+08:00 used by the
                    // getters.
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    ret.add(format.format(s_start));
                } else {//只到月
                    // Two parts not starting with "-" are taken as year-month, so "2024-05"
                    // becomes "2024-05-" plus today's day and time.
                    start = start + "-" + day + " " + hourOfDay + ":" + minute;
                    ret.add(start);
                }

                if (end.split("-").length == 3) {//绝对时间
                    if (!end.contains(":")) end = end + " " + hourOfDay + ":" + minute;
                    ret.add(end);
                } else if (end.startsWith("-") || end.split("-").length != 2) {
                    Date currDate = new Date(getTime((getDate() + " " + hourOfDay + ":" + minute), "yyyy-MM-dd HH:mm"));
                    Date e_start = addDateByUnit(date, currDate, Double.valueOf(end));
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    ret.add(format.format(e_start));
                } else {
                    end = end + "-" + day + " " + hourOfDay + ":" + minute;
                    ret.add(end);
                }

            }
            //单点
            else {

                // Single-point form: the one argument fills both list slots, so callers can always
                // read index 0 and index 1.
                end = date.substring(date.indexOf("(") + 1, date.indexOf(")")).trim();

                if (TextUtils.isEmpty(end)) {
                    end = "0";
                }

                if (end.split("-").length == 3) {
                    if (!end.contains(":")) end = end + " " + hourOfDay + ":" + minute;
                    ret.add(end);
                    ret.add(end);
                } else if (!end.startsWith("-") && end.split("-").length == 2) {
                    end = end + "-" + day + " " + hourOfDay + ":" + minute;
                    ret.add(end);
                    ret.add(end);
                } else { //相对天数
                    Date currDate = new Date(getTime((getDate() + " " + hourOfDay + ":" + minute), "yyyy-MM-dd HH:mm"));
                    // At 2024-03-10 14:05, "day(1)" gives "2024-03-11 14:05" twice, and
                    // "hour(-1.5)" gives "2024-03-10 12:35".
                    Date e_start = addDateByUnit(date, currDate, Double.valueOf(end));
                    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                    end = format.format(e_start);
                    ret.add(end);
                    ret.add(end);
                }


            }


        }
        //year(-2,2) || year(-2,) || year(,2) || year(1)
        else if (date.startsWith("year")) {

            //自定义区间段
            if (date.contains(",")) {

                start = date.substring(date.indexOf("(") + 1, date.indexOf(",")).trim();

                end = date.substring(date.indexOf(",") + 1, date.indexOf(")")).trim();


                if (TextUtils.isEmpty(start) && TextUtils.isEmpty(end)) {
                    ret.add("");
                    return ret;
                }

                if (TextUtils.isEmpty(start)) {
                    start = "0";
                }

                if (TextUtils.isEmpty(end)) {
                    end = "0";
                }

                if (start.split("-").length == 3) {//绝对时间
                    if (!start.contains(":")) start = start + " " + hourOfDay + ":" + minute;
                    ret.add(start);
                } else if (start.startsWith("-") || start.split("-").length != 2) {//相对偏移
                    // Integer.valueOf rejects fractions, so "year(0.5,)" throws
                    // NumberFormatException. Only index 0 of the result is read, and today's
                    // month, day and time are kept: in 2024 "year(-2,)" starts at 2022 with
                    // today's month and day.
                    int[] curr = getYearRelative(Integer.valueOf(start), 0);
                    start = curr[0] + "-" + month + "-" + day + " " + hourOfDay + ":" + minute;
                    ret.add(start);
                } else {//只到月
                    start = start + "-" + day + " " + hourOfDay + ":" + minute;
                    ret.add(start);
                }

                if (end.split("-").length == 3) {//绝对时间
                    if (!end.contains(":")) end = end + " " + hourOfDay + ":" + minute;
                    ret.add(end);
                } else if (end.startsWith("-") || end.split("-").length != 2) {//相对偏移
                    // timeScope 1 selects the year-end variant, but only the shifted year is read
                    // here too, so start and end differ only by their offsets.
                    int[] curr = getYearRelative(Integer.valueOf(end), 1);
                    end = curr[0] + "-" + month + "-" + day + " " + hourOfDay + ":" + minute;
                    ret.add(end);
                } else {
                    end = end + "-" + day + " " + hourOfDay + ":" + minute;
                    ret.add(end);
                }


            }
            //单点
            else {

                end = date.substring(date.indexOf("(") + 1, date.indexOf(")")).trim();

                if (TextUtils.isEmpty(end)) {
                    end = "0";
                }

                if (end.split("-").length == 3) {

                    if (!end.contains(":")) end = end + " " + hourOfDay + ":" + minute;

                    ret.add(end);
                    ret.add(end);
                } else if (end.startsWith("-") || end.split("-").length != 2) {//相对偏移
                    int[] curr = getYearRelative(Integer.valueOf(end), 1);
                    end = curr[0] + "-" + month + "-" + day + " " + hourOfDay + ":" + minute;
                    ret.add(end);
                    ret.add(end);
                } else {
                    end = end + "-" + day + " " + hourOfDay + ":" + minute;
                    ret.add(end);
                    ret.add(end);
                }


            }


        }
        //month(-1,2) || month(-1,) || month(,1) || month(5)
        else if (date.startsWith("month")) {


            //自定义区间段
            if (date.contains(",")) {

                start = date.substring(date.indexOf("(") + 1, date.indexOf(",")).trim();

                end = date.substring(date.indexOf(",") + 1, date.indexOf(")")).trim();


                if (TextUtils.isEmpty(start) && TextUtils.isEmpty(end)) {
                    ret.add("");
                    return ret;
                }

                if (TextUtils.isEmpty(start)) {
                    start = "0";
                }

                if (TextUtils.isEmpty(end)) {
                    end = "0";
                }


                if (start.split("-").length == 3) {//绝对时间
                    if (!start.contains(":")) start = start + " " + hourOfDay + ":" + minute;
                    ret.add(start);
                } else if (start.startsWith("-") || start.split("-").length != 2) {//相对偏移
                    // Only the shifted year and month are used. The day stays today's day, capped
                    // at the month's length, not the first or last day of the month that curr[2] holds.
                    int[] curr = getMonthOfYearRelative(Integer.valueOf(start), 0);
                    // On Jan 31 2024, "month(1,)" shifts to February 2024, and clampDay turns 31
                    // into 29, giving "2024-02-29".
                    start = curr[0] + "-" + addZero(curr[1]) + "-" + clampDay(curr, day) + " " + hourOfDay + ":" + minute;
                    ret.add(start);
                } else {//只到月
                    start = start + "-" + day + " " + hourOfDay + ":" + minute;
                    ret.add(start);
                }

                if (end.split("-").length == 3) {//绝对时间
                    if (!end.contains(":")) end = end + " " + hourOfDay + ":" + minute;
                    ret.add(end);
                } else if (end.startsWith("-") || end.split("-").length != 2) {//相对偏移
                    // mmm is today's day of month, parsed back out of getDate; Integer.parseInt in
                    // clampDay reads it the same way as the padded day.
                    String mDate = getDate();
                    String mmm = mDate.split("-")[2];
                    int[] curr = getMonthOfYearRelative(Integer.valueOf(end), 1);
                    end = curr[0] + "-" + curr[1] + "-" + clampDay(curr, mmm) + " " + hourOfDay + ":" + minute;
                    ret.add(end);
                } else {
                    end = end + "-" + day + " " + hourOfDay + ":" + minute;
                    ret.add(end);
                }


            }

            //单点
            else {

                end = date.substring(date.indexOf("(") + 1, date.indexOf(")")).trim();

                if (TextUtils.isEmpty(end)) {
                    end = "0";
                }

                if (end.split("-").length == 3) {//绝对时间


                    if (!end.contains(":")) end = end + " " + hourOfDay + ":" + minute;

                    ret.add(end);
                    ret.add(end);
                } else if (end.startsWith("-") || end.split("-").length != 2) {//相对偏移
                    String mDate = getDate();
                    String mmm = mDate.split("-")[2];
                    // start and end are built from the same curr and day, so the single-point
                    // month pair holds two equal strings.
                    int[] curr = getMonthOfYearRelative(Integer.valueOf(end), 1);
                    start = curr[0] + "-" + addZero(curr[1]) + "-" + clampDay(curr, mmm) + " " + hourOfDay + ":" + minute;
                    end = curr[0] + "-" + addZero(curr[1]) + "-" + clampDay(curr, mmm) + " " + hourOfDay + ":" + minute;
                    ret.add(start);
                    ret.add(end);
                } else {
                    end = end + "-" + day + " " + hourOfDay + ":" + minute;
                    ret.add(end);
                    ret.add(end);
                }


            }


        }
        //其他 原样返回
        else {
            // Unknown prefixes pass through untouched, as a one-element list.
            ret.add(date);
        }

        return ret;
    }


    /**
     * 不足两位时前面补零
     *
     * @param n 数字
     */
    private static String addZero(int n) {
        // For example 3 becomes "03", and 12 stays "12".
        return n < 10 ? "0" + n : String.valueOf(n);
    }

    /**
     * Dispatches on the formula's prefix; anything not starting with hour or minute, day included,
     * is counted in days.
     */
    private static Date addDateByUnit(String date, Date target, double n) {
        if (date.startsWith("hour")) return addDateByHour(target, n);
        if (date.startsWith("minute")) return addDateByMinute(target, n);
        return addDateByDay(target, n);
    }

    /**
     * Caps a day of month at the length of the target month: for curr = {2023, 2} and d = "30",
     * min(30, 28) gives "28". d must be numeric, or parseInt throws NumberFormatException.
     */
    private static String clampDay(int[] curr, String d) {
        return addZero(Math.min(Integer.parseInt(d), getLastDayOfMonth(curr[0], curr[1])));
    }




    /***************************获取当前时间***********************************/


    public static int getYear() {
        // Each getter builds a fresh Calendar in the fixed GMT+08:00 zone from getCurrTime, so its
        // fields do not depend on the device time zone.
        Calendar cal = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+08:00"));
        cal.setTimeInMillis(getCurrTime());
        return cal.get(Calendar.YEAR);
    }

    public static int getMonth() {
        Calendar cal = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+08:00"));
        cal.setTimeInMillis(getCurrTime());
        // Calendar.MONTH is zero-based, hence the +1: March reads 2 and returns 3.
        return cal.get(Calendar.MONTH) + 1;
    }

    public static int getDay() {
        Calendar cal = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+08:00"));
        cal.setTimeInMillis(getCurrTime());
        return cal.get(Calendar.DATE);
    }

    public static int getHourOfDay() {
        Calendar cal = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+08:00"));
        cal.setTimeInMillis(getCurrTime());
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    public static int getHour() {
        Calendar cal = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+08:00"));
        cal.setTimeInMillis(getCurrTime());
        // Calendar.HOUR is the 12-hour field, 0 to 11, so 15:00 returns 3; parseDate uses
        // getHourOfDay instead.
        return cal.get(Calendar.HOUR);
    }

    public static int getMinute() {
        Calendar cal = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+08:00"));
        cal.setTimeInMillis(getCurrTime());
        return cal.get(Calendar.MINUTE);
    }

    public static int getSecond() {
        Calendar cal = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+08:00"));
        cal.setTimeInMillis(getCurrTime());
        return cal.get(Calendar.SECOND);
    }

    public static String getDate() {
        Calendar cal = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+08:00"));
        cal.setTimeInMillis(getCurrTime());
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH) + 1;
        int d = cal.get(Calendar.DATE);
        // Pads month and day by hand, so March 7 2024 gives "2024-03-07", matching the yyyy-MM-dd
        // part of the patterns used above.
        return y + "-" + (m < 10 ? "0" : "") + m + '-' + (d < 10 ? "0" : "") + d;
    }


    /**
     * 取时间毫秒值：非空的 date 不参与解析，返回当前时间；
     * 处理后的 date 含“-”且能按 s 解析时返回解析结果
     *
     * @param date 日期字符串
     * @param s    yyyy-MM-dd HH:mm
     */

    private static long getTime(String date, String s) {
        if (TextUtils.isEmpty(date)) {
            if (!isValidDateFormate(date)) {
                date = date + " 00:00";
            }
        } else {
            date = null;
        }
        Calendar cal = Calendar.getInstance(java.util.TimeZone.getTimeZone("GMT+08:00"));
        cal.setTimeInMillis(getCurrTime());
        // Epoch milliseconds do not depend on the calendar's zone, so this is simply the current
        // instant.
        if (date == null || date.isEmpty()) return cal.getTimeInMillis();
        // String2Date is called twice, so the text is parsed again for the return value; a null
        // from a failed parse falls through to the current time.
        if (date.contains("-") && String2Date(date, s) != null) {
            return String2Date(date, s).getTime();
        }

        return cal.getTimeInMillis();

    }


    private static boolean isValidDateFormate(String date) {
        if (TextUtils.isEmpty(date)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                // Round-trip check: true only when the text parses under the pattern and formats
                // back identically; any exception from parse is caught and yields false.
                String newDate = sdf.format(sdf.parse(date));
                if (date.equals(newDate)) {
                    return true;
                }
            } catch (Exception e) {
                /* 对于不符合规定的日期则进行捕获处理，并返回false */
            }
        }

        return false;
    }

    public static Date String2Date(String date, String s) {
        Date dat = null;
        try {
            // A bad pattern (IllegalArgumentException from the constructor) and unparseable text
            // are both swallowed, leaving null. Parsing is lenient and uses the default time zone.
            SimpleDateFormat formatter = new SimpleDateFormat(s);
            dat = formatter.parse(date);
        } catch (Exception e) {
        }
        return dat;
    }


    /**
     * 获得月份偏移后的年、月及当月首日或末日
     *
     * @param timeScope 0、1   0 起始  1末尾
     */
    public static int[] getMonthOfYearRelative(int month, int timeScope) {
        int[] firstMonth = new int[3];
        // Takes the current year and month from a default-zone Calendar, not from the GMT+08:00
        // getters.
        Calendar cal = Calendar.getInstance();
        int currYear = cal.get(Calendar.YEAR);
        int currMonth = cal.get(Calendar.MONTH) + 1;
        int canUseMonth = currMonth + month;
        int reYear = currYear;

        // Brings the month into 1..12 by carrying whole years: in November 2024 an offset of +3
        // gives 14, then February 2025; in January an offset of -13 gives -12, then 0, then 12,
        // two years back.
        while (canUseMonth > 12) {
            canUseMonth = canUseMonth - 12;
            reYear = reYear + 1;
        }

        while (canUseMonth < 1) {
            canUseMonth = canUseMonth + 12;
            reYear = reYear - 1;
        }

        firstMonth[0] = reYear;
        firstMonth[1] = canUseMonth;

        //【--年--月-01】
        if (timeScope == 0) {
            firstMonth[2] = 1;
        }
        //【--年--月-lastDay】
        else if (timeScope == 1) {
            firstMonth[2] = getLastDayOfMonth(reYear, canUseMonth);
        }
        return firstMonth;
    }

    /**
     * 获得年份偏移后的年初或年末
     *
     * @param timeScope 0、1   0 起始  1末尾
     */
    public static int[] getYearRelative(int year, int timeScope) {
        int[] firstYear = new int[3];
        Calendar cal = Calendar.getInstance();
        int currYear = cal.get(Calendar.YEAR);
        int reYear = currYear;
        // Index 0 is the current default-zone year plus the offset: -2 in 2024 gives 2022. Indices
        // 1 and 2 hold January 1 or December 31, or stay 0 for other timeScope values.
        firstYear[0] = year + reYear;
        //【年-01-01】
        if (timeScope == 0) {
            firstYear[1] = 1;
            firstYear[2] = 1;
        }
        //【年-12-31】
        else if (timeScope == 1) {
            firstYear[1] = 12;
            firstYear[2] = 31;
        }
        return firstYear;
    }

    public static Date addDateByHour(Date target, double hour) {
        if (target == null) {
            return null;
        }
        // Fractional hours become milliseconds, truncated by the long cast: 1.5 adds 5,400,000 ms.
        // A null target returns null rather than throwing.
        return new Date(target.getTime() + (long) (hour * 60 * 60 * 1000));
    }

    public static Date addDateByMinute(Date target, double minute) {
        if (target == null) {
            return null;
        }
        return new Date(target.getTime() + (long) (minute * 60 * 1000));
    }

    public static Date addDateByDay(Date target, double day) {
        if (target == null) {
            return null;
        }
        // A day is a fixed 86,400,000 ms, so the shift counts elapsed time rather than calendar
        // days.
        return new Date(target.getTime() + (long) (day * 24 * 60 * 60 * 1000));
    }

    public static int getLastDayOfMonth(int year, int month) {
        int dayOfMonth = 0;
        Calendar cal = Calendar.getInstance();
        cal.clear();
        // month is 1-based here, but Calendar months are 0-based, so this sets the first of the
        // following month and backs up one day: (2024, 2) sets March 1 and yields 29. For 12 the
        // lenient Calendar rolls to January of the next year and yields 31.
        cal.set(year, month, 1);
        cal.add(Calendar.DAY_OF_MONTH, -1);
        dayOfMonth = cal.get(Calendar.DATE);

        return dayOfMonth;
    }


    private static long getCurrTime() {
        // Single clock source for every reading of the current time in the class.
        return System.currentTimeMillis();
    }


}
