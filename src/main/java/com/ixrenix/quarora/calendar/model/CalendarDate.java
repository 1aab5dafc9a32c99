/*
 * A mutable year/month/day value that is ordered and compared by one packed integer.
 */
package com.ixrenix.quarora.calendar.model;

import java.io.Serializable;

/**
 * A day of the calendar widgets; month is zero-based as in java.util.Calendar.
 */
public class CalendarDate implements Serializable {
    public int year;
    public int month;
    public int day;

    public CalendarDate() {
    }

    public CalendarDate(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    /**
     * (year*12+month)*32+day keeps calendar order while month is 0..11 and day is below 32. For
     * example, 2024-02-05 (month 1) gives (24288+1)*32+5 = 777253.
     */
    private int key() {
        return (year * 12 + month) * 32 + day;
    }

    public boolean isBefore(CalendarDate other) {
        return key() < other.key();
    }

    public boolean isAfter(CalendarDate other) {
        return key() > other.key();
    }

    /**
     * Equality and hash use the same key; because the fields are public, changing a date used as a
     * map key makes it unfindable.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof CalendarDate && ((CalendarDate) o).key() == key();
    }

    @Override
    public int hashCode() {
        return key();
    }
}
