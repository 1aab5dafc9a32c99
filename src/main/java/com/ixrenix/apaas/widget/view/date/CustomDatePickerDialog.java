/*
 * Builds an AlertDialog whose view stacks a DatePicker, started at the given calendar, above a
 * radio group with one button per custom option. Each button carries its option's key as its tag.
 * The positive button truncates the picked date to the field's unit and passes the checked
 * button's key. The neutral button reports a null calendar and a null unit, and the negative
 * button reports nothing. setMaxDate and setMinDate bound the picker's selectable range.
 */
package com.ixrenix.apaas.widget.view.date;

import android.content.Context;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.bean.CustomOption;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Date dialog of a year/month/day field: a date picker, and the field's custom units as choices
 * under it. OK hands the date (and the chosen unit key), clear hands null, cancel nothing.
 */
public class CustomDatePickerDialog {
    /**
     * calendar is null on clear; customUnit is null when no unit button is checked.
     */
    public interface onDateTimeSetListener {
        void onDateSet(DatePicker view, Calendar calendar, String customUnit);
    }

    private final AlertDialog dialog;
    private final DatePicker datePicker;

    public CustomDatePickerDialog(Context context, Calendar calendar, DateUnit unit, List<CustomOption> customOptions,
                                  final onDateTimeSetListener listener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        datePicker = new DatePicker(context);
        // No change listener is set: the picker's value is read only when the positive button is
        // pressed.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), null);
        layout.addView(datePicker);
        final RadioGroup units = new RadioGroup(context);
        // With null options the group is still added, just empty.
        if (customOptions != null) {
            for (CustomOption option : customOptions) {
                RadioButton button = new RadioButton(context);
                button.setText(option.getText());
                button.setTag(option.getKey());
                units.addView(button);
            }
        }
        layout.addView(units);
        dialog = new AlertDialog.Builder(context)
                .setView(layout)
                .setPositiveButton(MultiLanguageKt.translate("确定"), (d, w) -> {
                    Calendar picked = Calendar.getInstance();
                    // Copying the starting instant first keeps its time of day; only year, month
                    // and day are then replaced.
                    picked.setTime(calendar.getTime());
                    // Year forces 1 January, and any unit other than Day sets the day to 1. For
                    // example, picking 2024-05-17 gives 2024-01-01 for Year, 2024-05-01 for Month
                    // and 2024-05-17 for Day.
                    picked.set(datePicker.getYear(), unit == DateUnit.Year ? 0 : datePicker.getMonth(),
                            unit == DateUnit.Day ? datePicker.getDayOfMonth() : 1);
                    // getCheckedRadioButtonId is -1 when nothing is checked; findViewById then
                    // yields null, so the unit key passed on is null.
                    RadioButton checked = units.findViewById(units.getCheckedRadioButtonId());
                    listener.onDateSet(datePicker, picked, checked == null ? null : (String) checked.getTag());
                })
                .setNeutralButton(MultiLanguageKt.translate("清除"), (d, w) -> listener.onDateSet(datePicker, null, null))
                .setNegativeButton(MultiLanguageKt.translate("取消"), null)
                .create();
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
