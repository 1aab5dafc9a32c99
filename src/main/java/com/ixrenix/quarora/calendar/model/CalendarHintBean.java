package com.ixrenix.quarora.calendar.model;

/**
 * A hint on one day of the calendar: its time stamp, the hint colour and text.
 */
public class CalendarHintBean {
    public Long time;
    public String hintColor;
    public String hintText;
}
