/*
 * Shows a date-and-time dialog whose two tabs switch between a DatePicker and a TimePicker, with a
 * DateUnit that can hide the minutes and an optional wheel of custom options. A min or max date
 * bounds the date picker directly. The hour and minute of that bound are stored and enforced in
 * the time listener only when the selected day matches the bound's day; a time that breaks the
 * bound is rejected by moving the picker back to the last accepted time. Every accepted edit goes
 * into the caller's Calendar, and selectCustomUnit holds the text of the chosen custom option. The
 * positive button passes the time picker, the Calendar and that text to the listener.
 */
package com.ixrenix.apaas.widget.view.date;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.google.android.material.tabs.TabLayout;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.bean.CustomOption;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class DateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    /**
     * Hour hides the minute spinner and labels the time tab with HH only; Year, Month and Day
     * allow the custom wheel.
     */
    private DateUnit unit = DateUnit.Day;
    /**
     * Text of the chosen custom option; it stays empty until a default option matches or the user
     * moves the wheel.
     */
    private String selectCustomUnit = "";
    private final DatePicker mDatePicker;
    private final TimePicker mTimePicker;
    private final NumberPicker customPicker;
    /**
     * The sentinels -1 here and 25 for the maximum lie outside the 0 to 23 hour range, so no time
     * bound applies until setMinDate or setMaxDate replaces them.
     */
    private int minHour = -1;
    private int minMinute = -1;
    private int maxHour = 25;
    private int maxMinute = 25;
    /**
     * The last accepted time; the time listener reapplies it whenever a new choice breaks a bound.
     */
    private int currentHour = 0;
    private int currentMinute = 0;
    private TabLayout tabLayout;
    private List<CustomOption> customOptions;

    private final OnDateTimeSetListener mTimeSetListener;

    private Calendar mCalendar;

    private static final String IS_24_HOUR = "is24hour";

    public DateTimePickerDialog(Context context, Calendar calendar, DateUnit unit, List<CustomOption> customOptions, OnDateTimeSetListener callBack) {
        this(context, 0, calendar, unit, customOptions, callBack);
    }

    static int resolveDialogTheme(Context context, int themeResId) {
        if (themeResId == 0) {
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.timePickerDialogTheme, outValue, true);
            return outValue.resourceId;
        } else {
            return themeResId;
        }
    }

    public DateTimePickerDialog(Context context, int theme, Calendar calendar, DateUnit unit, List<CustomOption> customOptions, OnDateTimeSetListener callBack) {
        super(context, resolveDialogTheme(context, theme));
        mCalendar = calendar;
        this.unit = unit;
        this.customOptions = customOptions;
        mTimeSetListener = callBack;
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        @SuppressLint("InflateParams") final View view = inflater.inflate(R.layout.datetime_picker_dialog, null);
        setView(view);
        setButton(DialogInterface.BUTTON_POSITIVE, MultiLanguageKt.translate("确定"), this);
        setButton(DialogInterface.BUTTON_NEGATIVE, MultiLanguageKt.translate("取消"), this);

        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);
        calendar.get(Calendar.SECOND);
        currentHour = hour;
        currentMinute = minute;
        mDatePicker = view.findViewById(R.id.datetimepicker_datePicker);
        mTimePicker = view.findViewById(R.id.datetimepicker_timePicker);
        customPicker = view.findViewById(R.id.custom_unit_Picker);

        if (unit == DateUnit.Hour) {
            // Resources.getSystem().getIdentifier looks up the framework's own ids "minute" and
            // "divider" inside the TimePicker, and hiding both views leaves only the hour spinner.
            View minutePickerId = mTimePicker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
            minutePickerId.setVisibility(View.GONE);
            View divider = mTimePicker.findViewById(Resources.getSystem().getIdentifier("divider", "id", "android"));
            divider.setVisibility(View.GONE);
        }

        mTimePicker.setIs24HourView(true);
        // The time is set before the time listener is registered, so these starting values are not
        // checked against any bound.
        mTimePicker.setHour(hour);
        mTimePicker.setMinute(minute);

        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // True when the selected day is the min date's day and the new time is earlier
                // than minHour:minMinute; with a minimum of 09:30, choosing 09:15 gives hour equal
                // and 15 < 30, so it is true.
                boolean isValidMinInHour = isSameDay(mCalendar, mDatePicker.getMinDate())
                        && (hourOfDay < minHour || (hourOfDay == minHour && minute < minMinute));

                // The matching check for the max date's day: against a maximum of 18:45, choosing
                // 18:50 gives 50 > 45, so it is true.
                boolean isValidMaxInHour = isSameDay(mCalendar, mDatePicker.getMaxDate())
                        && (hourOfDay > maxHour || (hourOfDay == maxHour && minute > maxMinute));
                // Bounds apply only when the selected date is the day of the minimum or maximum date.
                if (!(isValidMinInHour || isValidMaxInHour)) {
                    currentHour = hourOfDay;
                    currentMinute = minute;
                }
                // Always reapplies the accepted time, so a rejected choice is reverted on screen
                // and mCalendar only ever receives accepted values.
                updateTime(currentHour, currentMinute);
                mCalendar.set(Calendar.MINUTE, currentMinute);
                mCalendar.set(Calendar.HOUR_OF_DAY, currentHour);
                // In Hour mode the time tab shows only the hour, such as "09".
                if (unit == DateUnit.Hour) {
                    TabLayout.Tab tab = tabLayout.getTabAt(1);
                    tab.setText(getHourTimeString(mCalendar));
                } else {
                    TabLayout.Tab tab = tabLayout.getTabAt(1);
                    tab.setText(getTimeString(mCalendar));
                }
            }
        });

        // The month is 0-based, as Calendar.MONTH returns it; changing the date does not recheck
        // the current time against the bounds, which happens only on the next time change.
        mDatePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mCalendar.set(Calendar.YEAR, year);
                mCalendar.set(Calendar.MONTH, monthOfYear);
                mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                TabLayout.Tab tab = tabLayout.getTabAt(0);
                tab.setText(getDateString(mCalendar));
            }
        });


        tabLayout = (TabLayout) view.findViewById(R.id.datetimepicker_tablayout);

        // The date tab is index 0 and the time tab index 1, the positions that both picker
        // listeners and onTabSelected rely on.
        tabLayout.addTab(tabLayout.newTab().setText(getDateString(calendar)));
        if (unit == DateUnit.Hour) {
            tabLayout.addTab(tabLayout.newTab().setText(getHourTimeString(calendar)));
        } else {
            tabLayout.addTab(tabLayout.newTab().setText(getTimeString(calendar)));
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabUnselected(TabLayout.Tab arg0) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab arg0) {
                if (tabLayout.getSelectedTabPosition() == 0) {
                    mDatePicker.setVisibility(View.VISIBLE);
                    mTimePicker.setVisibility(View.GONE);
                } else {
                    mDatePicker.setVisibility(View.GONE);
                    mTimePicker.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab arg0) {
            }
        });

        // Tab 0 is selected on being added, so selecting tab 1 fires the listener and the dialog
        // opens on the time picker.
        TabLayout.Tab tab = tabLayout.getTabAt(1);
        tab.select();
        // Runs last, once the calendar holds its starting values, so the default option is matched
        // against them.
        initCustomPickerData(calendar);
    }

    /**
     * With no options the wheel is hidden. For Year, Month and Day the option texts become the
     * wheel's displayed values, and for other units the wheel's visibility is left as the layout
     * set it.
     */
    private void initCustomPickerData(Calendar calendar) {
        if (customOptions == null || customOptions.size() == 0) {
            customPicker.setVisibility(View.GONE);
            return;
        }
        List<String> customDatas = new ArrayList<>();
        for (CustomOption option : customOptions) {
            customDatas.add(option.getText());
        }
        String[] customDateArr = listToArray(customDatas);
        if (unit == DateUnit.Year || unit == DateUnit.Month || unit == DateUnit.Day) {
            if (customDateArr.length > 0) {
                customPicker.setDisplayedValues(customDateArr);
                customPicker.setVisibility(View.VISIBLE);
                // The range 0 to length-1 makes each wheel value an index into customOptions,
                // which onValueChange relies on; three options give values 0, 1 and 2.
                customPicker.setMinValue(0);
                customPicker.setMaxValue(customDateArr.length - 1);
                customPicker.setValue(getDefaultSelectedIndex(calendar));
                // Without wrapping, scrolling stops at the first and last option.
                customPicker.setWrapSelectorWheel(false);
                customPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                    @Override
                    public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                        selectCustomUnit = customOptions.get(numberPicker.getValue()).getText();
                    }
                });
            } else {
                customPicker.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Compares year and day-of-year in the default time zone and ignores the time of day, so 08:00
     * and 23:59 on one date count as the same day.
     */
    private static boolean isSameDay(Calendar calendar, long millis) {
        Calendar other = Calendar.getInstance();
        other.setTimeInMillis(millis);
        return calendar.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && calendar.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }

    private String[] listToArray(List<String> datas) {
        String[] array = new String[datas.size()];
        datas.toArray(array);
        return array;
    }

    /**
     * Returns the index of the first option whose key DateUtil.isMatchExpressionTime matches
     * against the calendar, and as a side effect stores that option's text in selectCustomUnit.
     * When no option matches it returns 0 and leaves selectCustomUnit unchanged.
     */
    private int getDefaultSelectedIndex(Calendar calendar) {

        int defaultIndex = 0;
        int size = customOptions.size();
        for (int i = 0; i < size; i++) {
            CustomOption option = customOptions.get(i);
            String key = option.getKey();
            boolean isInclude = DateUtil.isMatchExpressionTime(new DateValue(calendar), key);
            if (isInclude) {
                defaultIndex = i;
                selectCustomUnit = customOptions.get(i).getText();
                return defaultIndex;
            }
        }
        return defaultIndex;
    }

    public void onClick(DialogInterface dialogInterface, int button) {
        switch (button) {
            case BUTTON_POSITIVE:
                if (mTimeSetListener != null) {
                    // selectCustomUnit may be empty if no option matched and the wheel was never
                    // moved.
                    mTimeSetListener.onTimeSet(mTimePicker, mCalendar, selectCustomUnit);
                }
                break;
            case BUTTON_NEUTRAL:
                cancel();
                break;
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        // The keys reuse the DateUnit values "hour" and "minute"; the date, the custom choice and
        // the bounds are not saved.
        state.putInt(DateUnit.Hour.getValue(), mTimePicker.getHour());
        state.putInt(DateUnit.Minute.getValue(), mTimePicker.getMinute());
        state.putBoolean(IS_24_HOUR, mTimePicker.is24HourView());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Bundle.getInt returns 0 for a missing key, so a bundle without these entries restores
        // 00:00.
        final int hour = savedInstanceState.getInt(DateUnit.Hour.getValue());
        final int minute = savedInstanceState.getInt(DateUnit.Minute.getValue());
        mTimePicker.setIs24HourView(savedInstanceState.getBoolean(IS_24_HOUR));
        mTimePicker.setHour(hour);
        mTimePicker.setMinute(minute);
    }

    private String getDateString(Calendar calendar) {
        // A new formatter is created per call, using the default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    String getTimeString(Calendar calendar) {
        return new SimpleDateFormat("HH:mm").format(calendar.getTime());
    }

    String getHourTimeString(Calendar calendar) {
        return new SimpleDateFormat("HH").format(calendar.getTime());
    }

    /**
     * 设置最大时间
     */
    public void setMaxDate(Date date) {
        // The date bounds the date picker. The same Date's hour and minute, read in the default
        // time zone, become maxHour and maxMinute, so 18:45 gives 18 and 45. A null date changes
        // nothing.
        if (mDatePicker != null && date != null) {
            mDatePicker.setMaxDate(date.getTime());
        }
        if (mTimePicker != null && date != null) {
            String hourString = new SimpleDateFormat("HH").format(date);
            int hour = Integer.parseInt(hourString);
            String minuteString = new SimpleDateFormat("mm").format(date);
            int minute = Integer.parseInt(minuteString);
            setTimePickerMax(hour, minute);
        }
    }

    /**
     * 设置最小时间
     */
    public void setMinDate(Date date) {
        // The date bounds the date picker, and its hour and minute become minHour and minMinute,
        // so 09:30 gives 9 and 30.
        if (mDatePicker != null && date != null) {
            mDatePicker.setMinDate(date.getTime());
        }
        if (mTimePicker != null && date != null) {
            String hourString = new SimpleDateFormat("HH").format(date);
            int hour = Integer.parseInt(hourString);
            String minuteString = new SimpleDateFormat("mm").format(date);
            int minute = Integer.parseInt(minuteString);
            setTimePickerMin(hour, minute);
        }
    }

    /**
     * Also called by the time listener to move the picker back to the last accepted time.
     */
    public void updateTime(int hourOfDay, int minuteOfHour) {
        mTimePicker.setHour(hourOfDay);
        mTimePicker.setMinute(minuteOfHour);
    }

    /**
     * 设置时分最小限定时间
     */
    private void setTimePickerMin(int hour, int minute) {
        // Only stored here; the time listener enforces it when the selected day is the min date's
        // day.
        minHour = hour;
        minMinute = minute;
    }

    /**
     * 设置时分最大限定时间
     */
    private void setTimePickerMax(int hour, int minute) {
        // Only stored here; the time listener enforces it when the selected day is the max date's
        // day.
        maxHour = hour;
        maxMinute = minute;
    }

    /**
     * Receives the time picker, the edited Calendar and the chosen custom option's text.
     */
    public interface OnDateTimeSetListener {
        void onTimeSet(TimePicker view, Calendar calendar, String selectCustomUnit);
    }

}
