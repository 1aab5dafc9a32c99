/*
 * A form text field that holds one DateValue and lets the user pick it through a dialog chosen by
 * the configured DateUnit: a week picker, a year/month/day picker, or a date-time picker for hour,
 * minute or second. Tapping the view calls showDialog. The dialog's callback builds a new
 * DateValue and routes it through refresh, which stamps it with showFormat and writes the label,
 * and then the OnDateSelectListener receives the chosen Date, or null on a clear. getData and
 * refresh are the FormViewBehavior side, so outside code reads and writes the same value field.
 * Call setUnit before setShowFormat, because the default format is picked from the unit.
 */
package com.ixrenix.apaas.widget.view.date;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.widget.AppCompatTextView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.bean.CustomOption;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DatePickerTextView extends AppCompatTextView implements FormViewBehavior<DateValue> {

    private Calendar mCalender;

    public void setMax(String max) {
        this.max = max;
    }

    public void setMin(String min) {
        this.min = min;
    }

    private String max;

    private String min;

    private boolean readonly;

    private boolean hiddenClearBtn;

    /**
     * Current selection. Null means empty: the label is blank and the next dialog is seeded with
     * the current time.
     */
    private DateValue value;

    private OnDateSelectListener onDateSelectListener;

    /**
     * Chooses both the dialog type in showDialog and the default pattern in setShowFormat. It
     * stays Day unless setUnit changes it.
     */
    private DateUnit unit = DateUnit.Day;

    private Date maxDate;

    private Date minDate;


    private DatePickerDialog datePickerDialog;


    private String showFormat;

    private boolean isClickedDeleteFlag = false;

    @Override
    public View getView() {
        return this;
    }

    public DatePickerTextView(Context context) {
        super(context);

    }

    public DatePickerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Tapping the view opens the picker dialog. setReadonly later replaces this listener.
     */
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
     * Takes the wrapped value as the new state and overwrites its format with showFormat, so the
     * text shown follows this view's pattern rather than any format the caller set on the
     * DateValue.
     */
    @Override
    public void refresh(FormViewData<DateValue> value) {
        this.value = value.getValue();
        if (this.value != null) {
            this.value.setFormat(showFormat);
        }

        // The Week unit ignores showFormat for display. WeekHelper expands the stored time into
        // the week's first and last day, shown as "start~end".
        if (unit == DateUnit.Week && this.value != null) {
            String[] startAndEndTime = WeekHelper.getWeekStartAndEndDay(new Date(this.value.getTime()));
            setText(startAndEndTime[0] + "~" + startAndEndTime[1]);
        } else {
            setText(this.value == null ? "" : this.value.getTextValue());
        }
    }

    /**
     * Read-only greys the text and drops the click listener, so no dialog opens. Editable restores
     * black text and a fresh listener that opens the dialog.
     */
    @Override
    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
        if (readonly) {
            setTextColor(Color.GRAY);
            setOnClickListener(null);
            // Returns false, so touches are not consumed and still reach the view's normal
            // handling.
            setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

        } else {
            setTextColor(Color.BLACK);
            setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View view) {
                    showDialog();
                }
            });
        }
    }

    public void setUnit(DateUnit unit) {
        this.unit = unit;
    }

    private List<CustomOption> customOptions;

    public void setCustomOptions(List<CustomOption> customOptions) {
        this.customOptions = customOptions;
    }

    public void setIsClickedDeleteFlag(boolean flag){
        isClickedDeleteFlag = flag;
    }

    /**
     * Opens the picker for the current unit, seeded from the stored value or the current time. A
     * unit not covered by the three branches opens nothing. Each dialog callback treats a null
     * result as a clear request: it sets value to null, blanks the text and passes null to the
     * listener.
     */
    public void showDialog() {
        Activity activity = getActivity(this);
        // A dialog cannot be shown on a destroyed or finishing Activity, so the call returns
        // quietly when the view's context has no live Activity.
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }


        Calendar calendar;
        if (value == null) {
            calendar = Calendar.getInstance();
        } else {
            calendar = value.getCalendar();
        }
        // The week dialog gets no max or min bound. It reports the chosen week's start date, which
        // is stored as the value and later expanded back into a range by refresh.
        if (unit == DateUnit.Week) {
            WeekPickerDialog pickerDialog = new WeekPickerDialog(getContext(), calendar,
                    new WeekPickerDialog.onDateTimeSetListener() {
                        @Override
                        public void onDateSet(Date beginDate) {
                            if (beginDate == null) {
                                value = null;
                                setText("");
                                if (onDateSelectListener != null) {
                                    onDateSelectListener.onDateSelected(null);
                                }
                            } else {
                                DateValue dateValue = new DateValue(beginDate);
                                refresh(new FormViewData<>(dateValue));
                                if (onDateSelectListener != null) {
                                    onDateSelectListener.onDateSelected(beginDate);
                                }
                            }
                        }
                    });
            pickerDialog.show();
        } else if (unit == DateUnit.Year || unit == DateUnit.Month || unit == DateUnit.Day) {


            CustomDatePickerDialog dialog = new CustomDatePickerDialog(getContext(), calendar,
                    unit, customOptions, new CustomDatePickerDialog.onDateTimeSetListener() {

                @Override
                public void onDateSet(DatePicker view, Calendar calendar, String customUnit) {
                    if (calendar == null) {
                        value = null;
                        setText("");
                        if (onDateSelectListener != null) {
                            onDateSelectListener.onDateSelected(null);
                        }
                    } else {
                        // Calendar.set with only year, month and day leaves hour, minute and
                        // second as they were in the returned calendar.
                        calendar.set(calendar.get(Calendar.YEAR),
                                calendar.get(Calendar.MONTH),
                                calendar.get(Calendar.DAY_OF_MONTH));

                        DateValue dateValue = new DateValue(calendar);
                        dateValue.setCustomUnit(customUnit);
                        refresh(new FormViewData<>(dateValue));
                        if (onDateSelectListener != null) {
                            onDateSelectListener.onDateSelected(calendar.getTime());
                        }

                    }
                    view.clearFocus();
                }
            });
            // Bounds from setMaxDate and setMinDate are applied only when they are non-null.
            if (maxDate != null) {
                dialog.setMaxDate(maxDate);
            }
            if (minDate != null) {
                dialog.setMinDate(minDate);
            }
            dialog.show();
        } else if (unit == DateUnit.Hour || unit == DateUnit.Minute || unit == DateUnit.Second) {
            DateTimePickerDialog dialog = new DateTimePickerDialog(getContext(), calendar, unit,customOptions, new DateTimePickerDialog.OnDateTimeSetListener() {

                @Override
                public void onTimeSet(TimePicker view,
                                      Calendar c,String customTimeUnit) {
                    if (c == null) {
                        value = null;
                        setText("");
                        if (onDateSelectListener != null) {
                            onDateSelectListener.onDateSelected(null);
                        }
                    } else {
                        // Copies each field from the dialog's result into the seed calendar, which
                        // is the one wrapped in the new DateValue. The custom unit label from the
                        // dialog travels along on that DateValue.
                        int year = c.get(Calendar.YEAR);
                        int month = c.get(Calendar.MONTH);
                        int day = c.get(Calendar.DAY_OF_MONTH);
                        int hour = c.get(Calendar.HOUR_OF_DAY);
                        int minute = c.get(Calendar.MINUTE);
                        int second = c.get(Calendar.SECOND);
                        calendar.set(year, month, day, hour, minute, second);

                        DateValue dateValue = new DateValue(calendar);
                        dateValue.setCustomUnit(customTimeUnit);

                        refresh(new FormViewData<>(dateValue));
                        if (onDateSelectListener != null) {
                            onDateSelectListener.onDateSelected(calendar.getTime());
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
        }

    }

    private void resetCustomUnit(DateValue dateValue) {
        if(customOptions != null && customOptions.size() > 0) {
            for (int i = 0; i < customOptions.size(); i++) {
                final String expressionName = customOptions.get(i).key;
                if (DateUtil.isMatchExpressionTime(value, expressionName)) {
                    dateValue.setCustomUnit(customOptions.get(i).text);
                }
            }
        }
    }



    /**
     * Unwraps ContextWrapper layers until an Activity appears, because a view's context may be a
     * wrapper around it. Returns null for a null view or when the chain ends without an Activity.
     */
    private Activity getActivity(View view) {
        if (view == null) {
            return null;
        }
        Context context = view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }

    public void setOnDateSelectListener(OnDateSelectListener onDateSelectListener) {
        this.onDateSelectListener = onDateSelectListener;
    }

    /**
     * Stores the pattern, falling back to a unit-based default when it is null or empty, then
     * re-runs refresh so the existing value is redisplayed in the new format. Example: with unit
     * Minute and an empty argument the pattern becomes "yyyy-MM-dd HH:mm". With the Week unit it
     * falls to "yyyy-MM-dd", though week display uses the range text instead.
     */
    public void setShowFormat(String showFormat) {
        this.showFormat = showFormat;

        if (TextUtils.isEmpty(showFormat)) {
            switch (unit) {
                case Year:
                    this.showFormat = "yyyy";
                    break;
                case Month:
                    this.showFormat = "yyyy-MM";
                    break;
                case Day:
                    this.showFormat = "yyyy-MM-dd";
                    break;
                case Hour:
                    this.showFormat = "yyyy-MM-dd HH";
                    break;
                case Minute:
                    this.showFormat = "yyyy-MM-dd HH:mm";
                    break;
                case Second:
                    this.showFormat = "yyyy-MM-dd HH:mm:ss";
                    break;
                default:
                    this.showFormat = "yyyy-MM-dd";
                    break;
            }
        }

        refresh(new FormViewData<DateValue>(value));
    }

    public void setMaxDate(Date maxDate) {
        this.maxDate = maxDate;
    }

    public void setMinDate(Date minDate) {
        this.minDate = minDate;
    }

    public boolean isReadonly() {
        return readonly;
    }
}
