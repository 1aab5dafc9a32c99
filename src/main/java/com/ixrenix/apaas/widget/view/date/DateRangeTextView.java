/*
 * A form text field for one end of a date range. It holds a DateValue, opens a range dialog for
 * year, month or day units and a time dialog for the minute unit, and reports each pick to an
 * OnDateSelectListener together with its index. The listener's boolean return acts as a veto: the
 * new value is stored and displayed through refresh only when it returns true or no listener is
 * set. A clear is reported to the listener but does not change the view's own value or text here.
 */
package com.ixrenix.apaas.widget.view.date;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.utils.MultiLanguageKt;

import java.util.Calendar;
import java.util.Date;

public class DateRangeTextView extends AppCompatTextView implements FormViewBehavior<DateValue> {

    private DateValue value;

    private OnDateSelectListener onDateSelectListener;

    /** day,month,year,... */
    private String unit = DateUnit.Day.value;

    //是否隐藏清除按钮
    private boolean hiddenClear;

    private Date maxDate;

    private Date minDate;

    private String showFormat;

    /**
     * Sent back with every callback, so one listener shared by several fields can tell which field
     * fired.
     */
    private int index;

    @Override
    public View getView() {
        return this;
    }

    public DateRangeTextView(Context context) {
        super(context);
    }

    public DateRangeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                showDialog();
            }
        });
    }

    @Override
    public FormViewData<DateValue> getData() {
        return new FormViewData<DateValue>(value);
    }

    /**
     * Stamps the new value with showFormat before reading its text, so the pattern set on this
     * view wins over any format already on the DateValue.
     */
    @Override
    public void refresh(FormViewData<DateValue> value) {
        this.value = value.getValue();
        if (this.value != null) {
            this.value.setFormat(showFormat);
        }

        setText(this.value == null ? "" : this.value.getText());
    }

    @Override
    public void setReadonly(boolean readonly) {
        if (readonly) {
            setOnClickListener(null);
            setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

        } else {
            setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    showDialog();
                }
            });
        }
    }

    public void setHiddenClear(boolean hiddenClear) {
        this.hiddenClear = hiddenClear;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Stores the pattern without applying a default or redisplaying. setShowFormat does both.
     */
    public void setFormat(String showFormat) {
        this.showFormat = showFormat;
    }

    public void setIndex(int index){
        this.index = index;
    }

    /**
     * Seeds the dialog from the stored value or the current time. Units other than year, month,
     * day and minute open no dialog.
     */
    private void showDialog() {

        Calendar calendar;
        if (value == null) {
            calendar = Calendar.getInstance();
        } else {

            calendar = value.getCalendar();

        }
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);

         // Clear, cancel and confirm button labels, run through translate for the current language
         // and passed in that order to the date dialog.
         String[] items = {
                 MultiLanguageKt.translate("清除"),
                 MultiLanguageKt.translate("取消"),
                 MultiLanguageKt.translate("确定")};


        if (unit.equalsIgnoreCase(DateUnit.Year.value)||unit.equalsIgnoreCase(DateUnit.Month.value)||unit.equalsIgnoreCase(DateUnit.Day.value)) {
            DateRangeDialog dialog = new DateRangeDialog(
                    getContext(), items, calendar, unit, hiddenClear, new  DateRangeDialog.onDateTimeSetListener() {

                @Override
                public void onDateSet(DatePicker view, Calendar calendar) {
                    // Both arguments null is the clear signal. Only the listener is told, with a
                    // null value, and the method returns before clearFocus.
                    if (view == null && calendar == null) {
                        if (onDateSelectListener != null) {
                            onDateSelectListener.onDateSelected(index,null);
                        }
                        return;
                    } else {
                        calendar.set(calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH));

                        DateValue dateValue = new DateValue(calendar);
                        // Defaults to true, so without a listener every pick is accepted and
                        // shown.
                        boolean result = true;
                        if (onDateSelectListener != null) {
                            result = onDateSelectListener.onDateSelected(index,dateValue);
                        }
                        if(result) {
                            refresh(new FormViewData<DateValue>(dateValue));
                        }

                    }
                    view.clearFocus();
                }
            });
            if (maxDate != null) {
                dialog.setMaxDate(maxDate);
            }
            if (minDate != null) {
                dialog.setMinDate(minDate);
            }
            dialog.show();
        } else if (unit.equalsIgnoreCase(DateUnit.Minute.value)) {
            DateRangeTimeDialog dialog = new DateRangeTimeDialog(
                    getContext(), calendar, new  DateRangeTimeDialog.OnDateTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view,
                                      Calendar c) {

                        int year = c.get(Calendar.YEAR);
                        int month = c.get(Calendar.MONTH);
                        int day = c.get(Calendar.DAY_OF_MONTH);
                        int hour = c.get(Calendar.HOUR_OF_DAY);
                        int minute = c.get(Calendar.MINUTE);
                        int second = c.get(Calendar.SECOND);

                        // The five-argument set leaves the seconds of the seed calendar untouched.
                        // The stored value therefore keeps the seconds of the previous value, or
                        // of the moment the dialog opened.
                        calendar.set(year, month, day, hour, minute);

                        DateValue dateValue = new DateValue(calendar);
                        boolean result = true;
                        if (onDateSelectListener != null) {
                            result = onDateSelectListener.onDateSelected(index,dateValue);
                        }
                        if(result) {
                            refresh(new FormViewData<DateValue>(dateValue));
                        }
                    view.clearFocus();
                }
            });
            if (maxDate != null) {
                dialog.setMaxDate(maxDate);
            }
            if (minDate != null) {
                dialog.setMinDate(minDate);
            }
            dialog.show();
        }
    }

    public void setOnDateSelectListener(OnDateSelectListener onDateSelectListener) {
        this.onDateSelectListener = onDateSelectListener;
    }



    /**
     * Unlike setFormat, empty input falls back to "yyyy-MM-dd" whatever the unit, and the current
     * value is redisplayed at once.
     */
    public void setShowFormat(String showFormat) {
        this.showFormat = showFormat;

        if (TextUtils.isEmpty(showFormat)) {
            this.showFormat = "yyyy-MM-dd";
        }

        refresh(new FormViewData<DateValue>(value));
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }


}
