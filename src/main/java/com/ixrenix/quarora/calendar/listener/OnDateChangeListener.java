package com.ixrenix.quarora.calendar.listener;

import com.ixrenix.quarora.calendar.model.CalendarDate;

/** The day shown by the day-mode calendar changed. */
public interface OnDateChangeListener {
    void onDateChange(CalendarDate calendarDate);
}
