package com.ixrenix.apaas.engine.newapproval;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A date of an approval list item ("yyyy-MM-dd HH:mm:ss" as the server sends it, or epoch
 * milliseconds) with the short text the lists show.
 */
public class DateValue extends com.ixrenix.apaas.widget.view.date.DateValue {
    private final String raw;

    public DateValue(String strDate) {
        super(strDate == null ? "" : strDate);
        raw = strDate == null ? "" : strDate;
    }

    /** Today "HH:mm", this year "MM-dd HH:mm", earlier "yyyy-MM-dd"; "" when there is no date. */
    public String getCustomText(Context context) {
        Date date;
        try {
            date = new SimpleDateFormat(DefaultShowSecondFormat, Locale.CHINA).parse(raw);
        } catch (ParseException e) {
            date = getTime() == 0 ? null : new Date(getTime());
        }
        if (date == null) return "";
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        String format;
        if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            format = DefaultShowFormat;
        } else if (now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR)) {
            format = "HH:mm";
        } else {
            format = "MM-dd HH:mm";
        }
        return new SimpleDateFormat(format, Locale.CHINA).format(date);
    }
}
