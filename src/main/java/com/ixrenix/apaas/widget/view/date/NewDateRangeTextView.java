/*
 * Shows the begin or end value of a range, chosen by whether beginOrEnd contains "begin", and
 * opens a NewDateRangeDialog on click. showDialog formats this side's date, or the current time,
 * with the unit's pattern. It then passes the dialog the custom option texts, the default ranges,
 * copies of both ends, and the max/min time and difference limits. The dialog's result goes to the
 * OnNewDateSelectedListener unchanged. The setters only store values, which take effect at the
 * next refresh or click.
 */
package com.ixrenix.apaas.widget.view.date;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.bean.CustomOption;
import com.ixrenix.apaas.widget.bean.DefRangesOption;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The begin or the end text of a date-range field. A tap opens the range dialog on this side,
 * with the range's current begin and end; the picked pair goes to the listener.
 */
public class NewDateRangeTextView extends AppCompatTextView {
    public interface OnNewDateSelectedListener {
        void onNewDateSelected(String beginOrEnd, List<DateValue> dateValues);
    }

    /**
     * Any text containing "begin" selects the begin side; every other text selects the end side.
     */
    private String beginOrEnd = "begin";
    private DateValue beginDateValue;
    private DateValue endDateValue;
    private DateValue maxTime;
    private DateValue minTime;
    private String maxDiff;
    private String minDiff;
    /**
     * The unit is Day by default; setUnit ignores null, so this field is never null.
     */
    private String unit = DateUnit.Day.value;
    private List<CustomOption> customOptions;
    private List<DefRangesOption> defRangesOptions;
    private boolean isClickedDeleteFlag;
    private OnNewDateSelectedListener listener;

    public NewDateRangeTextView(Context context) {
        this(context, null);
    }

    public NewDateRangeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(v -> showDialog());
    }

    /**
     * Shows the value of this side (the begin for "begin", the end otherwise).
     */
    public void refresh(FormViewData<DateValue> data) {
        // A null data or a null value stores null for this side, which shows as empty text.
        DateValue value = data == null ? null : data.getValue();
        if (beginOrEnd.contains("begin")) beginDateValue = value; else endDateValue = value;
        refresh();
    }

    public void refresh() {
        DateValue value = beginOrEnd.contains("begin") ? beginDateValue : endDateValue;
        setText(value == null ? "" : value.getTextValue());
    }

    public void showDialog() {
        DateUnit dateUnit = DateUnit.match(unit);
        DateValue current = beginOrEnd.contains("begin") ? beginDateValue : endDateValue;
        // Without a value on this side, the dialog opens at the current time.
        Calendar calendar = current != null ? current.getCalendar() : Calendar.getInstance();
        List<String> customUnits = new ArrayList<>();
        if (customOptions != null) {
            for (CustomOption option : customOptions) customUnits.add(option.getText());
        }
        // For example, a Month unit and 17 May 2024 give "2024-05".
        String time = new SimpleDateFormat(formatOf(dateUnit), Locale.getDefault()).format(calendar.getTime());
        NewDateRangeDialog dialog = new NewDateRangeDialog(getContext(), time, customUnits, defRangesOptions, beginOrEnd,
                dateUnit, (type, dateValues) -> {
                    // The listener field is read when the dialog reports, so the listener set at
                    // that moment is called.
                    if (listener != null) listener.onNewDateSelected(type, dateValues);
                });
        List<DateValue> range = new ArrayList<>();
        // Copies: the dialog writes into the pair it is given, and only a confirmed pick may change
        // the field.
        range.add(beginDateValue != null ? (DateValue) beginDateValue.clone() : new DateValue(calendar));
        // A missing begin or end starts at the opened side's calendar, for example the current
        // time.
        range.add(endDateValue != null ? (DateValue) endDateValue.clone() : new DateValue(calendar));
        dialog.setDateParams(beginOrEnd, range);
        dialog.setMaxTime(maxTime);
        dialog.setMinTime(minTime);
        dialog.setMaxDiff(maxDiff);
        dialog.setMinDiff(minDiff);
        dialog.show();
    }

    /**
     * Units not matched here use the day pattern "yyyy-MM-dd".
     */
    private static String formatOf(DateUnit unit) {
        if (unit == DateUnit.Year) return "yyyy";
        if (unit == DateUnit.Month) return "yyyy-MM";
        if (unit == DateUnit.Hour) return "yyyy-MM-dd HH";
        if (unit == DateUnit.Minute) return "yyyy-MM-dd HH:mm";
        return "yyyy-MM-dd";
    }

    public void setBeginOrEnd(String beginOrEnd) {
        this.beginOrEnd = beginOrEnd;
    }

    public void setBeginDateValue(DateValue beginDateValue) {
        this.beginDateValue = beginDateValue;
    }

    public void setEndDateValue(DateValue endDateValue) {
        this.endDateValue = endDateValue;
    }

    public void setMaxTime(DateValue maxTime) {
        this.maxTime = maxTime;
    }

    public void setMinTime(DateValue minTime) {
        this.minTime = minTime;
    }

    public void setMaxDiff(String maxDiff) {
        this.maxDiff = maxDiff;
    }

    public void setMinDiff(String minDiff) {
        this.minDiff = minDiff;
    }

    public void setUnit(String unit) {
        if (unit != null) this.unit = unit;
    }

    public void setCustomOptions(List<CustomOption> customOptions) {
        this.customOptions = customOptions;
    }

    public void setDefRangesOption(List<DefRangesOption> defRangesOptions) {
        this.defRangesOptions = defRangesOptions;
    }

    public void setIsClickedDeleteFlag(boolean flag) {
        isClickedDeleteFlag = flag;
    }

    public void setOnNewDateSelectedListener(OnNewDateSelectedListener listener) {
        this.listener = listener;
    }
}
