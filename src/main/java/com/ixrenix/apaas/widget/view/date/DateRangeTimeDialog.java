/*
 * Shows a date-and-time dialog where two tabs switch between a DatePicker and a TimePicker from
 * one inflated layout, and the tab labels follow the current date and time. The constructor reads
 * the starting fields from the caller's Calendar. Each picker's change listener then writes its
 * fields back into that same Calendar and relabels its own tab. The positive button hands that
 * Calendar, now holding both date and time, to the OnDateTimeSetListener. Only the time picker's
 * values are saved and restored with instance state.
 */
package com.ixrenix.apaas.widget.view.date;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.google.android.material.tabs.TabLayout;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.widget.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Serves as its own button click listener, so both dialog buttons are routed into onClick.
 */
public class DateRangeTimeDialog extends AlertDialog implements DialogInterface.OnClickListener {

    private final DatePicker mDatePicker;
    private final TimePicker mTimePicker;

    /**
     * Assigned after the picker listeners are registered; those listeners read it only when they
     * fire on a user change.
     */
    private TabLayout tabLayout;

    private final OnDateTimeSetListener mTimeSetListener;

    /**
     * The very object the caller passed in, so each picker edit changes the caller's Calendar at
     * once, even if the dialog is later cancelled.
     */
    private Calendar mCalendar;

    private static final String HOUR = "hour";
    private static final String MINUTE = "minute";
    private static final String IS_24_HOUR = "is24hour";

    /**
     * Receives the time picker and the edited Calendar, which carries both the chosen date and the
     * chosen time.
     */
    public interface OnDateTimeSetListener {
        void onTimeSet(TimePicker view, Calendar calendar);
    }

    public DateRangeTimeDialog(Context context, Calendar calendar, OnDateTimeSetListener callBack) {
        this(context, 0, calendar, callBack);
    }

    /**
     * A theme id of 0 means the current theme's timePickerDialogTheme attribute, which
     * resolveAttribute writes into outValue; any other id is used unchanged.
     */
    static int resolveDialogTheme(Context context, int themeResId) {
        if (themeResId == 0) {
            TypedValue outValue = new TypedValue();
            context.getTheme().resolveAttribute(android.R.attr.timePickerDialogTheme, outValue, true);
            return outValue.resourceId;
        } else {
            return themeResId;
        }
    }

    public DateRangeTimeDialog(Context context, int theme, Calendar calendar,
                               OnDateTimeSetListener callBack) {
        // The superclass must be built first with the resolved theme, so getContext() below
        // returns the themed context used to inflate the layout.
        super(context, resolveDialogTheme(context, theme));

        mCalendar = calendar;
        mTimeSetListener = callBack;
        Context themeContext = getContext();
        final LayoutInflater inflater = LayoutInflater.from(themeContext);
        @SuppressLint("InflateParams") final View view = inflater.inflate(R.layout.datetime_picker_dialog, null);
        setView(view);
        setButton(DialogInterface.BUTTON_POSITIVE, MultiLanguageKt.translate(themeContext.getString(R.string.ok)), this);
        setButton(DialogInterface.BUTTON_NEGATIVE, MultiLanguageKt.translate(themeContext.getString(R.string.cancel)), this);

        final int year = calendar.get(Calendar.YEAR);
        final int month = calendar.get(Calendar.MONTH);
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        final int hour = calendar.get(Calendar.HOUR_OF_DAY);
        final int minute = calendar.get(Calendar.MINUTE);
        calendar.get(Calendar.SECOND);

        mDatePicker = view.findViewById(R.id.datetimepicker_datePicker);
        mTimePicker = view.findViewById(R.id.datetimepicker_timePicker);
        // Forced to 24-hour mode so hours run 0 to 23, the same range as the HH:mm tab label.
        mTimePicker.setIs24HourView(true);
        mTimePicker.setCurrentHour(hour);
        mTimePicker.setCurrentMinute(minute);

        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // Only hour and minute are written, so the date fields set by the date picker are
                // kept; tab 1 is the time tab.
                mCalendar.set(Calendar.MINUTE, minute);
                mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                TabLayout.Tab tab = tabLayout.getTabAt(1);
                tab.setText(getTimeString(mCalendar));
            }
        });

        // init sets the starting date and registers the listener in one call; the month is
        // 0-based, as Calendar.MONTH returns it.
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

        // The date tab must be added first and the time tab second, because the listeners and
        // onTabSelected address them by index 0 and 1.
        tabLayout.addTab(tabLayout.newTab().setText(getDateString(calendar)));
        tabLayout.addTab(tabLayout.newTab().setText(getTimeString(calendar)));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            @Override
            public void onTabUnselected(TabLayout.Tab arg0) {
            }

            @Override
            public void onTabSelected(TabLayout.Tab arg0) {
                // Position 0 shows only the date picker, and any other position shows only the
                // time picker.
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

        // Tab 0 becomes selected when it is first added, so selecting tab 1 now fires the listener
        // above and the dialog opens on the time picker with the date picker hidden.
        TabLayout.Tab tab = tabLayout.getTabAt(1);
        tab.select();
    }

    public void onClick(DialogInterface dialogInterface, int button) {
        switch (button) {
            case BUTTON_POSITIVE:
                // With a null listener, the positive button only closes the dialog.
                if (mTimeSetListener != null) {
                    mTimeSetListener.onTimeSet(mTimePicker, mCalendar);
                }
                break;
            case BUTTON_NEGATIVE:
                cancel();
                break;
        }
    }

    @Override
    public Bundle onSaveInstanceState() {
        Bundle state = super.onSaveInstanceState();
        // Only the hour, the minute and the 24-hour flag are stored; the chosen date and mCalendar
        // are not part of the saved state.
        state.putInt(HOUR, mTimePicker.getCurrentHour());
        state.putInt(MINUTE, mTimePicker.getCurrentMinute());
        state.putBoolean(IS_24_HOUR, mTimePicker.is24HourView());
        return state;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Bundle.getInt returns 0 for a missing key, so a bundle without these entries restores
        // 00:00.
        final int hour = savedInstanceState.getInt(HOUR);
        final int minute = savedInstanceState.getInt(MINUTE);
        mTimePicker.setIs24HourView(savedInstanceState.getBoolean(IS_24_HOUR));
        mTimePicker.setCurrentHour(hour);
        mTimePicker.setCurrentMinute(minute);
    }

    private String getDateString(Calendar calendar) {
        // A new SimpleDateFormat is created per call, using the default locale and time zone.
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    String getTimeString(Calendar calendar) {
        return new SimpleDateFormat("HH:mm").format(calendar.getTime());
    }

    /**
     * 设置最大时间
     */
    public void setMaxDate(Date date) {
        // A null date is ignored; this bound limits only the date picker and places no limit on
        // the time picker.
        if (mDatePicker != null && date != null) {
            mDatePicker.setMaxDate(date.getTime());
        }
    }

    /**
     * 设置最小时间
     */
    public void setMinDate(Date date) {
        if (mDatePicker != null && date != null) {
            mDatePicker.setMinDate(date.getTime());
        }
    }
}
