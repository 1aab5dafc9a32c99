/*
 * Static helpers that convert between date strings, Date objects and epoch-millisecond values
 * using SimpleDateFormat patterns, such as the four pattern constants below. Each call builds its
 * own formatter, so the methods share no state. Time zones differ: paseStamp2Date, date2Stamp and
 * getTime2PreciseMin fix GMT+08:00, while the others use the device default. On bad input, some
 * methods return -1, null or an empty string, and others throw.
 */
package com.ixrenix.apaas.engine.util;

import com.ixrenix.apaas.servicese.truetime.TrueTimeService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil {
    private static final String TAG = "DateUtil";
    public static final String DATE_FORMAT = "yyyy-MM-dd";
    public static final String DATE_MINUTE_FORMAT = "yyyy-MM-dd HH:mm";
    public static final String DATE_HOUR_FORMAT = "HH:mm";
    public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /**
     * Returns the first date minus the second in whole seconds, truncated toward zero; with format
     * HH:mm, 10:00 and 09:58 give 120. If either string fails to parse, it returns -1.
     */
    public static long compareSecond(String strDate, String destDate, String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        try {
            Date strDate0 = formatter.parse(strDate);
            Date destDate0 = formatter.parse(destDate);
            long gap = strDate0.getTime() - destDate0.getTime();
            return gap / 1000;
        } catch (ParseException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * Takes the epoch-millisecond string from TrueTimeService.getTrueTime() and formats it in the
     * default zone; a non-numeric value throws NumberFormatException.
     */
    public static String getIxreNixTime(String format) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date date = new Date(Long.parseLong(TrueTimeService.getTrueTime()));
        return formatter.format(date);
    }
    public static String getTime2PreciseMin(String format) {
        SimpleDateFormat sdf1 = new SimpleDateFormat(format);
        // Formats in GMT+08:00 whatever the device zone is, unlike getIxreNixTime, which uses the
        // default zone.
        sdf1.setTimeZone( TimeZone.getTimeZone( "GMT+08:00" )) ;
        long currentTimeMillis = System.currentTimeMillis();
        Date currentTime = new Date(currentTimeMillis);
        return sdf1.format(currentTime);
    }

    /**
     * @funName getLongFromTime
     * @description 字符串转时间戳（毫秒）
     */
    public static long getLongFromTime(String time, String format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            // Unlike str2Date, a bad string throws here, wrapping the ParseException.
            throw new IllegalArgumentException("Unparseable time: " + time, e);
        }
        return date.getTime();
    }

    public static Date str2Date(String time,String format){
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Date date = null;
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Null when parsing failed.
        return date;
    }

    /**
     *@funName paseStamp2Date
     *@description 时间戳转日期格式
     *@param
     *@return java.lang.String
     */
    public static String paseStamp2Date(String time, String format){
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone( TimeZone.getTimeZone( "GMT+08:00" )) ;
        String res = "";
        try{
            // The string is read as epoch milliseconds and formatted in GMT+08:00, so "0" with
            // HH:mm gives 08:00. A non-numeric string leaves the result empty.
            long lt = Long.valueOf(time);
            res = sdf.format(new Date(lt));
        }catch (Exception e){
            e.printStackTrace();
        }
        return res;
    }

    /**
     *@funName date2Stamp
     *@description 日期格式转化为时间戳
     *@param expire_time
     *@param format
     *@return long
     */
    public static long date2Stamp(String expire_time,String format) throws ParseException {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        sdf.setTimeZone( TimeZone.getTimeZone( "GMT+08:00" )) ;
        // Reverse of paseStamp2Date in the same zone: "08:00" with HH:mm gives 0. A bad string
        // throws ParseException to the caller.
        return sdf.parse(expire_time).getTime();
    }
}
