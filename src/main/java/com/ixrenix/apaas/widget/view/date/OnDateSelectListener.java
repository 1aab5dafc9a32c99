package com.ixrenix.apaas.widget.view.date;

import java.util.Date;

/**
 * What a date field reports: the picked date (single fields), or the picked value at an index
 * (range fields: 0 begin, 1 end), answering whether it is accepted. A listener overrides the one
 * its field calls.
 */
public interface OnDateSelectListener {
    default void onDateSelected(Date date) {
    }

    default boolean onDateSelected(int index, DateValue value) {
        return true;
    }
}
