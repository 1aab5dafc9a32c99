/*
 * Defines the date granularities a date field can use and maps each one to its string key, a
 * SimpleDateFormat pattern and a calendar icon from IconDataManager. Lookups by unit fall back to
 * Day, or to the day pattern or icon, when nothing matches.
 */
package com.ixrenix.apaas.widget.view.date;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.ixrenix.apaas.widget.manager.IconDataManager;

public enum DateUnit {
    Year("year"),
    Month("month"),
    Day("day"),
    Week("week"),
    Hour("hour"),
    Minute("minute"),
    Second("second");

    /**
     * The lowercase key that match, getFormat and getBitmapByUnit compare with equals; the picker
     * dialog also uses it as Bundle keys.
     */
    String value;

    DateUnit(String value) {
        this.value = value;
    }

    /**
     * A linear search over values(); an unknown or null string yields Day, because equals(null) is
     * false.
     */
    public static DateUnit match(String unit) {
        DateUnit[] units = values();
        for (DateUnit dateUnit : units) {
            if (dateUnit.value.equals(unit)) {
                return dateUnit;
            }
        }
        return DateUnit.Day;
    }

    public String getValue() {
        return value;
    }

    /**
     * The codes map 0 to Year, 1 to Month, 3 to Hour, 5 to Second and 6 to Week; any other number,
     * such as 2 or 4, yields Day, and no code yields Minute.
     */
    public static DateUnit matchAttrValue(Integer attr) {
        switch (attr) {
            case 0:
                return Year;
            case 1:
                return Month;
            case 3:
                return Hour;
            case 5:
                return Second;
            case 6:
                return Week;
        }
        return Day;
    }

    /**
     * Week and unknown strings fall back to "yyyy-MM-dd"; for example, "minute" gives "yyyy-MM-dd
     * HH:mm".
     */
    public static String getFormat(String unit) {
        if (DateUnit.Year.value.equals(unit)) {
            return "yyyy";
        } else if (DateUnit.Month.value.equals(unit)) {
            return "yyyy-MM";
        } else if (DateUnit.Day.value.equals(unit)) {
            return "yyyy-MM-dd";
        } else if (DateUnit.Hour.value.equals(unit)) {
            return "yyyy-MM-dd HH";
        } else if (DateUnit.Minute.value.equals(unit)) {
            return "yyyy-MM-dd HH:mm";
        } else if (DateUnit.Second.value.equals(unit)) {
            return "yyyy-MM-dd HH:mm:ss";
        }
        return "yyyy-MM-dd";
    }

    public static Bitmap getBitmapByUnit(Context context, String customUnit, String unit, int color) {
        // A non-empty customUnit is passed to IconDataManager as the icon name itself; an empty or
        // null one falls back to the icon chosen by unit.
        if (TextUtils.isEmpty(customUnit)) {
            return getBitmapByUnit(context, unit, color);
        } else {
            return IconDataManager.INSTANCE.getIcon(context, customUnit, color, 30);
        }
    }

    public static Bitmap getBitmapByUnit(Context context, String unit, int color) {
        // Hour, Minute and Second share one icon, Week has its own, and any unknown unit gets the
        // Day icon.
        if (DateUnit.Year.value.equals(unit)) {
            return IconDataManager.INSTANCE.getIcon(context, "calender-empty", color, 30);
        } else if (DateUnit.Month.value.equals(unit)) {
            return IconDataManager.INSTANCE.getIcon(context, "calender-month", color, 30);
        } else if (DateUnit.Day.value.equals(unit)) {
            return IconDataManager.INSTANCE.getIcon(context, "calender-day", color, 30);
        } else if (DateUnit.Hour.value.equals(unit)
                || DateUnit.Minute.value.equals(unit)
                || DateUnit.Second.value.equals(unit)) {
            return IconDataManager.INSTANCE.getIcon(context, "calender-time", color, 30);
        } else if (DateUnit.Week.value.equals(unit)) {
            return IconDataManager.INSTANCE.getIcon(context, "calender-week", color, 30);
        }

        return IconDataManager.INSTANCE.getIcon(context, "calender-day", color, 30);

    }
}
