/*
 * Builds an AlertDialog that holds only a DatePicker, started at the given calendar. items
 * supplies the button labels by index: 0 clear, 1 cancel, 2 OK. OK copies the calendar, replaces
 * its date truncated to the unit string, and reports it with the picker. Clear, present only when
 * hiddenClear is false, reports a null view and a null calendar. Cancel reports nothing.
 */
package com.ixrenix.apaas.widget.view.date;

import android.content.Context;
import android.widget.DatePicker;

import androidx.appcompat.app.AlertDialog;

import java.util.Calendar;
import java.util.Date;

/**
 * Date dialog of one end of a range field; items are the labels of clear, cancel and OK. OK
 * hands the picked date, clear hands (null, null).
 */
public class DateRangeDialog {
    public interface onDateTimeSetListener {
        void onDateSet(DatePicker view, Calendar calendar);
    }

    private final AlertDialog dialog;
    private final DatePicker datePicker;

    /**
     * items must hold at least three labels, read at indexes 0, 1 and 2.
     */
    public DateRangeDialog(Context context, String[] items, Calendar calendar, String unit, boolean hiddenClear,
                           final onDateTimeSetListener listener) {
        datePicker = new DatePicker(context);
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setView(datePicker)
                .setPositiveButton(items[2], (d, w) -> {
                    Calendar picked = Calendar.getInstance();
                    picked.setTime(calendar.getTime());
                    // The unit string is compared case-insensitively with the DateUnit values, so
                    // "day" matches Day. A null or unmatched unit keeps the month and sets the day
                    // to 1.
                    boolean year = DateUnit.Year.value.equalsIgnoreCase(unit);
                    boolean day = DateUnit.Day.value.equalsIgnoreCase(unit);
                    picked.set(datePicker.getYear(), year ? 0 : datePicker.getMonth(), day ? datePicker.getDayOfMonth() : 1);
                    listener.onDateSet(datePicker, picked);
                })
                .setNegativeButton(items[1], null);
        if (!hiddenClear) {
            builder.setNeutralButton(items[0], (d, w) -> listener.onDateSet(null, null));
        }
        dialog = builder.create();
    }

    public void setMaxDate(Date maxDate) {
        datePicker.setMaxDate(maxDate.getTime());
    }

    public void setMinDate(Date minDate) {
        datePicker.setMinDate(minDate.getTime());
    }

    public void show() {
        dialog.show();
    }
}
