/*
 * A month calendar drawn entirely from TextViews and built only through Builder. Every state
 * change (selected day, click range, hint style, hint data) goes through render, which rebuilds
 * the title and all day rows, then tells the size listener and the form observable that the height
 * may have changed. The header arrows move shownMonth within range. Tapping an enabled day selects
 * it, re-renders, notifies the click listener and sends the day's start time in milliseconds to
 * the form as text.
 */
package com.ixrenix.quarora.calendar.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.FormViewModel;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.quarora.calendar.CalendarUtil;
import com.ixrenix.quarora.calendar.listener.OnCalendarViewClick;
import com.ixrenix.quarora.calendar.model.CalendarDate;
import com.ixrenix.quarora.calendar.model.CalendarHintBean;

import java.util.HashMap;
import java.util.Locale;

/**
 * Month calendar: a title with the previous/next month, the week-day row and the days of the
 * shown month. The selectable months follow the range (months from today), the tappable days the
 * click range; a day with a hint shows a dot (or its hint text) in the hint colour.
 */
public class CalendarViewBehavior extends LinearLayout implements FormViewBehavior<String> {

    /**
     * Called after each render, since a month takes 4 to 6 rows and the height can change.
     */
    public interface OnCalendarViewSizeChangedListener {
        void onSizeChanged();
    }

    /**
     * Sunday comes first, matching getFirstDayOfWeek, where 0 is Sunday.
     */
    private static final String[] WEEK = {"日", "一", "二", "三", "四", "五", "六"};

    public ViewObservable viewObservable;
    private String displayMode;
    /**
     * The highlighted day; null means no day is highlighted.
     */
    private CalendarDate selectedDate;
    /**
     * Only its year and month are drawn. Its day follows addMonth, which moves 31 January one
     * month on to the last day of February.
     */
    private CalendarDate shownMonth;
    /**
     * Two month offsets from today, lower then upper. Null, fewer than two entries, or a lower
     * bound of Integer.MIN_VALUE removes the limit.
     */
    private int[] range;
    /**
     * The first and last tappable days, both inclusive; null or fewer than two entries make every
     * day tappable.
     */
    private CalendarDate[] clickRangeDates;
    private FormViewModel cellViewModel;
    private boolean hintTypeDot = true;
    /**
     * Hints keyed by "yyyy-MM-dd", as getFormatDate writes it.
     */
    private HashMap<String, CalendarHintBean> data = new HashMap<>();
    private OnCalendarViewClick onCalendarViewClick;
    private OnCalendarViewSizeChangedListener sizeChangedListener;
    private final TextView title;
    private final LinearLayout days;

    /**
     * Private, so instances come from Builder.build, which renders once all settings are in place.
     */
    private CalendarViewBehavior(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        LinearLayout header = new LinearLayout(context);
        header.setGravity(Gravity.CENTER);
        // -1 and +1 step the month; the title gets 0 and so takes no clicks.
        TextView previous = headerButton("<", -1);
        title = headerButton("", 0);
        TextView next = headerButton(">", 1);
        // Weights of 1:3:1 give the title three fifths of the width.
        header.addView(previous, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 3));
        header.addView(next, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(header);
        LinearLayout week = new LinearLayout(context);
        for (String name : WEEK) week.addView(cell(name, Color.GRAY), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        addView(week);
        days = new LinearLayout(context);
        days.setOrientation(VERTICAL);
        addView(days);
    }

    private TextView headerButton(String text, final int months) {
        TextView view = cell(text, Color.BLACK);
        view.setTypeface(Typeface.DEFAULT_BOLD);
        if (months != 0) {
            view.setOnClickListener(v -> {
                // A step that leaves the range is ignored, and nothing is redrawn.
                CalendarDate target = CalendarUtil.addMonth(shownMonth, months);
                if (monthInRange(target)) {
                    shownMonth = target;
                    render();
                }
            });
        }
        return view;
    }

    private TextView cell(String text, int color) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setText(text);
        view.setTextColor(color);
        int padding = DisplayUtil.dp2px(6f);
        view.setPadding(0, padding, 0, padding);
        return view;
    }

    private boolean monthInRange(CalendarDate month) {
        if (range == null || range.length < 2 || range[0] == Integer.MIN_VALUE) return true;
        CalendarDate today = CalendarUtil.getCurrentTime(getContext());
        CalendarDate min = CalendarUtil.addMonth(today, range[0]);
        CalendarDate max = CalendarUtil.addMonth(today, range[1]);
        // Months are compared as year*12+month, ignoring the day. For example, range {-1, 2} on 10
        // May 2024 allows April to July 2024.
        int key = month.year * 12 + month.month;
        return key >= min.year * 12 + min.month && key <= max.year * 12 + max.month;
    }

    private boolean clickable(CalendarDate date) {
        if (clickRangeDates == null || clickRangeDates.length < 2) return true;
        // isBefore and isAfter are strict, so both end days are tappable.
        return !date.isBefore(clickRangeDates[0]) && !date.isAfter(clickRangeDates[1]);
    }

    private void render() {
        title.setText(String.format(Locale.US, "%d-%02d", shownMonth.year, shownMonth.month + 1));
        days.removeAllViews();
        // Slots are the leading blanks plus the days. A 30-day month starting on Wednesday (first
        // 3) takes 33 slots, with rows opened at 0, 7, 14, 21 and 28, giving five rows.
        int first = CalendarUtil.getFirstDayOfWeek(shownMonth.year, shownMonth.month);
        int count = CalendarUtil.getMonthDays(shownMonth.year, shownMonth.month);
        LinearLayout row = null;
        for (int i = 0; i < first + count; i++) {
            // Slot 0 always opens a row, so row is never null below.
            if (i % 7 == 0) {
                row = new LinearLayout(getContext());
                days.addView(row);
            }
            if (i < first) {
                row.addView(cell("", Color.BLACK), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
                continue;
            }
            final CalendarDate date = new CalendarDate(shownMonth.year, shownMonth.month, i - first + 1);
            row.addView(dayCell(date), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        // Pads the last row to seven cells so each column keeps a seventh of the width; in the
        // example above, the 5 days of the last row get 2 blanks.
        while (row != null && row.getChildCount() < 7) {
            row.addView(cell("", Color.BLACK), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        if (sizeChangedListener != null) sizeChangedListener.onSizeChanged();
        if (viewObservable != null) viewObservable.onViewHeightChange();
    }

    private View dayCell(final CalendarDate date) {
        boolean enabled = clickable(date);
        String text = String.valueOf(date.day);
        // Looked up by the zero-padded date, so a key such as "2024-5-3" never matches.
        CalendarHintBean hint = data.get(CalendarUtil.getFormatDate(date));
        if (hint != null) {
            // Hint text shows only when hintTypeDot is false and the text is non-empty; otherwise
            // a dot is drawn under the number.
            text += hintTypeDot || TextUtils.isEmpty(hint.hintText) ? "\n•" : "\n" + hint.hintText;
        }
        // Grey marks untappable days; a hint colour overrides it, and selection overrides both
        // with white on blue.
        TextView view = cell(text, enabled ? Color.BLACK : Color.LTGRAY);
        if (hint != null && !TextUtils.isEmpty(hint.hintColor)) {
            view.setTextColor(ColorUtil.parseColor(hint.hintColor));
        }
        // A null selectedDate never equals a day, so nothing is highlighted.
        if (date.equals(selectedDate)) {
            view.setBackgroundColor(Color.parseColor("#2D8CF0"));
            view.setTextColor(Color.WHITE);
        }
        view.setTag(CalendarUtil.getFormatDate(date));
        if (enabled) {
            // The selection is stored before render so the new day is highlighted. The listeners
            // are called afterwards, and the form gets the start of the day in GMT+08:00, in
            // milliseconds, as a string.
            view.setOnClickListener(v -> {
                selectedDate = date;
                render();
                if (onCalendarViewClick != null) onCalendarViewClick.onClick(date);
                if (viewObservable != null) {
                    viewObservable.onViewDataChange(new FormViewData<>(String.valueOf(CalendarUtil.toTimeMillis(date))));
                }
            });
        }
        return view;
    }

    public void setViewObservable(ViewObservable viewObservable) {
        this.viewObservable = viewObservable;
    }

    public void setDisplayMode(String displayMode) {
        this.displayMode = displayMode;
    }

    public void setSelectedDate(CalendarDate selectedDate) {
        this.selectedDate = selectedDate;
        // Also jumps to the selected month, or to today's month when null, even if that month is
        // outside the range.
        this.shownMonth = selectedDate != null ? selectedDate : CalendarUtil.getCurrentTime(getContext());
        render();
    }

    public void setRange(int[] range) {
        // The range only gates the header arrows, so a month already shown outside it stays on
        // screen; refreshRange also redraws.
        this.range = range;
    }

    public void refreshRange(int[] range) {
        this.range = range;
        render();
    }

    public void setClickRangeDates(CalendarDate[] clickRangeDates) {
        this.clickRangeDates = clickRangeDates;
        render();
    }

    public void setHintTypeDot(boolean hintTypeDot) {
        this.hintTypeDot = hintTypeDot;
        render();
    }

    public void setOnCalendarViewClick(OnCalendarViewClick onCalendarViewClick) {
        this.onCalendarViewClick = onCalendarViewClick;
    }

    public void setOnCalendarViewSizeChangedListener(OnCalendarViewSizeChangedListener listener) {
        this.sizeChangedListener = listener;
    }

    public void setData(HashMap<String, CalendarHintBean> data) {
        // Null becomes an empty map, so no day shows a hint.
        this.data = data != null ? data : new HashMap<>();
        render();
    }

    public void setMonthViewData(HashMap<String, CalendarHintBean> data) {
        setData(data);
    }

    @Override
    public void refresh(FormViewData<String> formViewData) {
    }

    @Override
    public View getView() {
        return this;
    }

    public static class Builder {
        private final Context context;
        private String displayMode;
        private CalendarDate selectedDate;
        private int[] range;
        private CalendarDate[] clickRangeDates;
        private FormViewModel cellViewModel;
        private boolean hintTypeDot = true;
        private OnCalendarViewClick onCalendarViewClick;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setDisplayMode(String displayMode) {
            this.displayMode = displayMode;
            return this;
        }

        public Builder setSelectedDate(CalendarDate selectedDate) {
            this.selectedDate = selectedDate;
            return this;
        }

        public Builder setRange(int[] range) {
            this.range = range;
            return this;
        }

        public Builder setClickRangeDates(CalendarDate[] clickRangeDates) {
            this.clickRangeDates = clickRangeDates;
            return this;
        }

        /** The page's own cell controls (kept with the view; days are drawn as plain cells). */
        public Builder setFormViewModel(FormViewModel cellViewModel) {
            this.cellViewModel = cellViewModel;
            return this;
        }

        public Builder setHintTypeDot(boolean hintTypeDot) {
            this.hintTypeDot = hintTypeDot;
            return this;
        }

        public Builder setOnCalendarViewClick(OnCalendarViewClick onCalendarViewClick) {
            this.onCalendarViewClick = onCalendarViewClick;
            return this;
        }

        public CalendarViewBehavior build() {
            // Fields are copied without drawing. setSelectedDate comes last, so the single render
            // already sees the click range and hint style.
            CalendarViewBehavior view = new CalendarViewBehavior(context);
            view.displayMode = displayMode;
            view.range = range;
            view.clickRangeDates = clickRangeDates;
            view.cellViewModel = cellViewModel;
            view.hintTypeDot = hintTypeDot;
            view.onCalendarViewClick = onCalendarViewClick;
            view.setSelectedDate(selectedDate);
            return view;
        }
    }
}
