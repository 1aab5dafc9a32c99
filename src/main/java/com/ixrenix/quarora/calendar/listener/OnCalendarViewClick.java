package com.ixrenix.quarora.calendar.listener;

import com.ixrenix.quarora.calendar.model.CalendarDate;

/** A day of a calendar view was tapped. */
public interface OnCalendarViewClick {
    void onClick(CalendarDate calendarDate);
}
