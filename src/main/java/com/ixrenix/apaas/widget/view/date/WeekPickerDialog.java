/*
 * Lists the weeks from WeekHelper for the given date's week-based year in a NumberPicker. The week
 * whose begin and end enclose the date is preselected. OK reports that week's begin, Monday at
 * midnight. Clear reports null, and cancel reports nothing.
 */
package com.ixrenix.apaas.widget.view.date;

import android.content.Context;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import com.ixrenix.apaas.utils.MultiLanguageKt;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Week dialog: the weeks of the date's week-based year, the date's own week selected. OK hands
 * the week's Monday, clear hands null.
 */
public class WeekPickerDialog {
    public interface onDateTimeSetListener {
        void onDateSet(Date beginDate);
    }

    private final AlertDialog dialog;

    public WeekPickerDialog(Context context, Calendar calendar, final onDateTimeSetListener listener) {
        final List<Week> weeks = WeekHelper.getWeeksByYear(WeekHelper.getSelectYear(calendar));
        String[] labels = new String[weeks.size()];
        int selected = 0;
        for (int i = 0; i < weeks.size(); i++) {
            Week week = weeks.get(i);
            labels[i] = week.toString();
            // Both ends count as inside the week; if no week matches, index 0 stays selected.
            if (!calendar.getTime().before(week.getWeekBeginDate()) && !calendar.getTime().after(week.getWeekEndDate())) {
                selected = i;
            }
        }
        final NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(0);
        picker.setMaxValue(Math.max(0, labels.length - 1));
        picker.setDisplayedValues(labels);
        picker.setValue(selected);
        // Without wrapping, scrolling stops at the first and last week.
        picker.setWrapSelectorWheel(false);
        dialog = new AlertDialog.Builder(context)
                .setView(picker)
                .setPositiveButton(MultiLanguageKt.translate("确定"), (d, w) -> listener.onDateSet(weeks.get(picker.getValue()).getWeekBeginDate()))
                .setNeutralButton(MultiLanguageKt.translate("清除"), (d, w) -> listener.onDateSet(null))
                .setNegativeButton(MultiLanguageKt.translate("取消"), null)
                .create();
    }

    public void show() {
        dialog.show();
    }
}
