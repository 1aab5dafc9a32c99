/*
 * Wraps a java.util.Date together with a SimpleDateFormat pattern, showFormat, that sets both how
 * the date is shown and the unit it is treated at. get() and getEnd() turn the value into the
 * first and last millisecond of that unit by formatting and re-parsing it, and getStartText and
 * getEndText format those bounds back through DateUtil.formatLong2. before and equalsDateValue
 * compare calendar fields only down to the unit of this object's showFormat, so setFormatByUnit or
 * setFormat must run before comparing. A null value makes the text and bound getters return empty
 * strings and getCalendar fall back to the current time.
 */
package com.ixrenix.apaas.widget.view.date;

import android.text.TextUtils;

import com.ixrenix.apaas.utils.SafeParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateValue implements Cloneable {

    //显示
    public static final String DefaultShowFormat = "yyyy-MM-dd";
    public static final String DefaultShowYearFormat = "yyyy";
    public static final String DefaultShowMonthFormat = "yyyy-MM";
    public static final String DefaultShowHourFormat = "yyyy-MM-dd HH";
    public static final String DefaultShowMinueFormat = "yyyy-MM-dd HH:mm";
    public static final String DefaultShowSecondFormat = "yyyy-MM-dd HH:mm:ss";
    private String showFormat = DefaultShowFormat;
    /**
     * Stays null when the String constructor cannot parse its input; most getters check for that.
     */
    private Date value;
    private String customUnit;

    public DateValue(long dateString) {
        try {
            value = new Date(dateString);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public DateValue(String strDate) {
        long strTime = -1;
        try {
            strTime = Long.parseLong(strDate);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // Text that parses as a long is taken as epoch milliseconds; the text "-1" is
        // indistinguishable from a failed parse and goes to date parsing instead.
        if (strTime != -1) {
            value = new Date(strTime);
        } else {
            // showFormat is still the yyyy-MM-dd default here because no setter has run yet; a
            // failed parse leaves value null.
            SimpleDateFormat formatter = new SimpleDateFormat(showFormat,Locale.CHINA);
            try {
                value = formatter.parse(strDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
    }

    public DateValue(Calendar calendar) {
        this.value = calendar.getTime();
    }

    public DateValue(Date date) {
        this.value = date;
    }

    public void setValue(Date date) {
        this.value = date;
    }

    public String getCustomUnit() {
        return customUnit;
    }

    public void setCustomUnit(String unit) {
        this.customUnit = unit;
    }

    public String getText() {
        if (value == null) return "";
        SimpleDateFormat formatter = new SimpleDateFormat(showFormat);
        return formatter.format(value);
    }
    public String getStartText() {
        if (value == null) return "";
        // get() returns the period start as millisecond text, which SafeParser turns back into a
        // long before formatting.
        return DateUtil.formatLong2(SafeParser.safeToLong(this.get()),   showFormat);
    }
    public String getEndText() {
        if (value == null) return "";
        return DateUtil.formatLong2(SafeParser.safeToLong(this.getEnd()),   showFormat);
    }

    public String getTextValue() {
        if (value == null) return "";
        String text = "";
        // A non-empty customUnit is appended after a space.
        if (TextUtils.isEmpty(customUnit)) {
            SimpleDateFormat formatter = new SimpleDateFormat(showFormat);
            text = formatter.format(value);
            return text;
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat(showFormat);
            text = formatter.format(value) + " " + customUnit;
            return text;
        }
    }

    public String getTDateString() {
        if (value == null) return "";
        return value.getTime() + "";
    }

    public long getTime() {
        if (value == null) return 0;
        return value.getTime();
    }


    /**
     * Formatting and re-parsing with the same pattern drops every field the pattern lacks: with
     * yyyy-MM, 2024-03-15 10:00 becomes 2024-03-01 00:00:00.000 local, returned as millisecond
     * text.
     */
    public String get() {
        if (value == null) return "";
        SimpleDateFormat formatter = new SimpleDateFormat(showFormat);
        String dateString = getText();
        Date startDate = null;
        try {
            startDate = formatter.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return startDate.getTime() + "";
    }

    /**
     * The end is the start plus the unit's span minus 1 ms, i.e. the last millisecond of the
     * period; for the seconds pattern or any custom pattern it equals the start. Year and month
     * ends are built from the formatted text rather than the parsed start.
     */
    public String getEnd() {
        if (value == null) return "";
        SimpleDateFormat formatter = new SimpleDateFormat(showFormat);
        String dateString = getText();
        Date startDate = null;
        try {
            startDate = formatter.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (DefaultShowYearFormat.equals(showFormat)) {
            return getLastMonthByYear(dateString) + "";
        } else if (DefaultShowMonthFormat.equals(showFormat)) {
            return getLastDaybyMonth(dateString) + "";
        } else if (DefaultShowFormat.equals(showFormat)) {
            return startDate.getTime() + getLastHourByDay() + "";
        } else if (DefaultShowHourFormat.equals(showFormat)) {
            return startDate.getTime() + getLastMinuteByHour() + "";
        } else if (DefaultShowMinueFormat.equals(showFormat)) {
            return startDate.getTime() + getLastSecondByMinute() + "";
        }else {
            return startDate.getTime() + "";
        }
    }

    /**
     * dateString must be only the year digits, as the yyyy pattern yields; Dec 31 midnight plus
     * one day minus 1 ms gives Dec 31 23:59:59.999.
     */
    public long getLastMonthByYear(String dateString) {
        return DateUtil.getYearLast(Integer.valueOf(dateString)).getTime() + getLastHourByDay();
    }

    /**
     * Year and month are read by position from yyyy-MM text; for "2024-02" the month's last
     * midnight plus one day minus 1 ms gives 2024-02-29 23:59:59.999.
     */
    public long getLastDaybyMonth(String dateString) {
        String year = dateString.substring(0, 4);
        String month = dateString.substring(5, 7);
        if (month.startsWith("0")) month = month.substring(1, month.length());
        return DateUtil.getLastDayOfMonthByYear(Integer.valueOf(year), Integer.valueOf(month)).getTime() + getLastHourByDay();
    }

    /**
     * With no value the calendar holds the current time, which before and equalsDateValue then
     * compare.
     */
    public Calendar getCalendar() {
        Calendar calendar = Calendar.getInstance();
        if (value != null)
            calendar.setTime(value);
        return calendar;
    }

    /**
     * Any unit without its own case, day included, gets the yyyy-MM-dd pattern.
     */
    public void setFormatByUnit(String unit) {
        DateUnit dateUnit = DateUnit.match(unit);
        switch (dateUnit) {
            case Year:// 年
                showFormat = DefaultShowYearFormat;
                break;
            case Month:// 月
                showFormat = DefaultShowMonthFormat;
                break;
            case Hour:// 时
                showFormat = DefaultShowHourFormat;
                break;
            case Minute:// 分
                showFormat = DefaultShowMinueFormat;
                break;
            case Second:// 秒
                showFormat = DefaultShowSecondFormat;
                break;
            default:
                showFormat = DefaultShowFormat;
                break;
        }
    }

    public String getShowFormat() {
        return showFormat;
    }
    @Override
    public Object clone() {
        DateValue o = null;
        try {
            o = (DateValue) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    /**
     * An empty or null format resets to the day pattern; returning this allows chaining.
     */
    public DateValue setFormat(String format) {
        if (!TextUtils.isEmpty(format)) {
            showFormat = format;
        } else {
            showFormat = DefaultShowFormat;
        }
        return this;
    }

    /**
     * 按单位获得日期相差的间隔（年按360天、月按30天计）
     */
    public int getDateInterval(DateValue dateValue, String unit) {

        // this minus the other in whole seconds, cast to int, which wraps past about 68 years.
        // Division truncates toward zero, so 45 days gives Month 1 and -45 days gives -1; years
        // count 360 days and any unit not listed counts days.
        long l = (this.getTime() - dateValue.getTime()) / (1000);
        int left = new Long(l).intValue();
        int result = -1;
        DateUnit dateUnit = DateUnit.match(unit);
        switch (dateUnit) {
            case Year:// 年
                result = left / (60 * 60 * 24 * 12 * 30);
                break;
            case Month:// 月
                result = left / (60 * 60 * 24 * 30);
                break;
            case Hour:// 时
                result = left / (60 * 60);
                break;
            case Minute:// 分
                result = left / 60;
                break;
            default:// 天
                result = left / (60 * 60 * 24);

        }
        return result;
    }

    public long getLastHourByDay() {
        // One day in milliseconds minus 1, so adding it to a day's start lands on 23:59:59.999;
        // the two methods below do the same for an hour and a minute.
        return 24 * 60 * 60 * 1000 - 1;
    }

    public long getLastMinuteByHour() {
        return 60 * 60 * 1000 - 1;
    }

    public long getLastSecondByMinute() {
        return 60 * 1000 - 1;
    }


    /**
     * 生成间隔日期值
     */
    public DateValue generateIntervalDateVale(String unit, int interval) {
        // Month is the starting field, so the Month case needs no assignment; any unmatched unit
        // steps days.
        int calendarUnit = Calendar.MONTH;
        DateUnit dateUnit = DateUnit.match(unit);
        switch (dateUnit) {
            case Year:
                calendarUnit = Calendar.YEAR;
                break;
            case Month:
                break;
            case Hour:
                calendarUnit = Calendar.HOUR_OF_DAY;
                break;
            case Minute:
                calendarUnit = Calendar.MINUTE;
                break;
            default:
                calendarUnit = Calendar.DAY_OF_MONTH;
                break;
        }

        Calendar end = this.getCalendar();
        end.add(calendarUnit, interval);
        // Calendar.add clamps the day, so Jan 31 plus 1 month gives the last day of February. The
        // new object has the default day pattern and no customUnit, not this one's.
        return  new DateValue(end);
    }

    /**
     * True when this is earlier or equal at the unit of this object's showFormat; the other
     * object's format is ignored. With yyyy-MM, 2024-03-31 against 2024-03-01 returns true because
     * the months match.
     */
    public boolean before(DateValue dateValue) {
        //this < other
        //this.year < other.year return true;
        //this.year > other.year return false;
        //this.month < other.month return true;
        //this.month > other.month return false;
        //.......
        Calendar thisCalendar = getCalendar();
        Calendar otherCalendar = dateValue.getCalendar();
        int thisYear = thisCalendar.get(Calendar.YEAR);
        int otherYear = otherCalendar.get(Calendar.YEAR);
        if (thisYear < otherYear) {
            return true;
        } else if (thisYear > otherYear) {
            return false;
        } else {
            if (showFormat.equals(DateValue.DefaultShowYearFormat)) {
                return true;
            }
            int thisMonth = thisCalendar.get(Calendar.MONTH);
            int otherMonth = otherCalendar.get(Calendar.MONTH);
            if (thisMonth < otherMonth) {
                return true;
            } else if (thisMonth > otherMonth) {
                return false;
            }else {
                if (showFormat.equals(DateValue.DefaultShowMonthFormat)) {
                    return true;
                }
                int thisDay = thisCalendar.get(Calendar.DAY_OF_MONTH);
                int otherDay = otherCalendar.get(Calendar.DAY_OF_MONTH);
                if (thisDay < otherDay) {
                    return true;
                } else if (thisDay > otherDay) {
                    return false;
                }else {
                    if (showFormat.equals(DateValue.DefaultShowFormat)) {
                        return true;
                    }
                    int thisHour = thisCalendar.get(Calendar.HOUR_OF_DAY);
                    int otherHour = otherCalendar.get(Calendar.HOUR_OF_DAY);
                    if (thisHour < otherHour) {
                        return true;
                    } else if (thisHour > otherHour) {
                        return false;
                    }else {
                        if (showFormat.equals(DateValue.DefaultShowHourFormat)) {
                            return true;
                        }
                        int thisMinute = thisCalendar.get(Calendar.MINUTE);
                        int otherMinute = otherCalendar.get(Calendar.MINUTE);
                        // The seconds pattern and any custom pattern reach this step; minutes are
                        // compared with <=, so seconds never count.
                        if (thisMinute <= otherMinute) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                }
            }
        }

    }

    /**
     * Matches fields down to the unit of this object's showFormat; for the seconds pattern or any
     * custom pattern it stops at minutes, so 10:15:05 and 10:15:50 are equal.
     */
    public boolean equalsDateValue (DateValue dateValue) {
        Calendar thisCalendar = getCalendar();
        Calendar otherCalendar = dateValue.getCalendar();
        int thisYear = thisCalendar.get(Calendar.YEAR);
        int otherYear = otherCalendar.get(Calendar.YEAR);
        if (thisYear == otherYear) {
            if (showFormat.equals(DateValue.DefaultShowYearFormat)) {
                return true;
            }
            int thisMonth = thisCalendar.get(Calendar.MONTH);
            int otherMonth = otherCalendar.get(Calendar.MONTH);
            if (thisMonth == otherMonth) {
                if (showFormat.equals(DateValue.DefaultShowMonthFormat)) {
                    return true;
                }
                int thisDay = thisCalendar.get(Calendar.DAY_OF_MONTH);
                int otherDay = otherCalendar.get(Calendar.DAY_OF_MONTH);
                if (thisDay == otherDay) {
                    if (showFormat.equals(DateValue.DefaultShowFormat)) {
                        return true;
                    }
                    int thisHour = thisCalendar.get(Calendar.HOUR_OF_DAY);
                    int otherHour = otherCalendar.get(Calendar.HOUR_OF_DAY);
                    if (thisHour == otherHour) {
                        if (showFormat.equals(DateValue.DefaultShowHourFormat)) {
                            return true;
                        }
                        int thisMinute = thisCalendar.get(Calendar.MINUTE);
                        int otherMinute = otherCalendar.get(Calendar.MINUTE);
                        if (thisMinute == otherMinute) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

}
