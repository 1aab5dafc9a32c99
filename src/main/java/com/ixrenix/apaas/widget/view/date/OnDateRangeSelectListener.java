package com.ixrenix.apaas.widget.view.date;

/**
 * The begin and end a range field holds after the user picked one of them (either may be null).
 */
public interface OnDateRangeSelectListener {
    void onSelect(DateValue beginTime, DateValue endTime);
}
