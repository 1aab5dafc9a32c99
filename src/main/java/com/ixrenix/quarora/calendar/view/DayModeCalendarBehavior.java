/*
 * Shows a one-day date picker: previous and next arrows around a formatted date label, inflated
 * into a separate view that getView returns. Arrow taps move the selected date back or forward one
 * day. Tapping the label opens a month calendar in a dialog, and the date picked there replaces
 * the selected date and closes the dialog. Each change updates the label, then calls the optional
 * date listener, then sends the date to the view observable as a timestamp string parsed from
 * "yyyy-MM-dd". Hint data given to setData is held here and passed to each new dialog when it
 * opens.
 */
package com.ixrenix.quarora.calendar.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ThemeColor;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.engine.util.DateUtil;
import com.ixrenix.apaas.widget.manager.IconDataManager;
import com.ixrenix.quarora.calendar.CalendarUtil;
import com.ixrenix.quarora.calendar.listener.OnCalendarViewClick;
import com.ixrenix.quarora.calendar.listener.OnDateChangeListener;
import com.ixrenix.quarora.calendar.model.CalendarDate;
import com.ixrenix.quarora.calendar.model.CalendarHintBean;
import com.ixrenix.quarora.widget_master.R;

import java.text.ParseException;
import java.util.HashMap;

public class DayModeCalendarBehavior extends LinearLayout implements View.OnClickListener, FormViewBehavior {

    public static final String MODE_DAY = "day";

    private TextView tvTime;

    private Context context;

    private View dayModeView;

    /**
     * Current date of the picker, reassigned by arrow taps and dialog picks and read again
     * whenever a dialog is opened.
     */
    private CalendarDate selectedDate;

    public ViewObservable viewObservable;

    public void setViewObservable(ViewObservable viewObservable) {
        this.viewObservable = viewObservable;
    }

    /**
     * Passed unchanged to the dialog calendar's builder through setRange.
     */
    private int[] rangeInt;

    private OnDateChangeListener onDateChangeListener;

    private boolean isHintTypeDot;

    /**
     * The fields must be assigned before init runs, because init reads context and selectedDate to
     * build the label.
     */
    public DayModeCalendarBehavior(Context context, CalendarDate selectedDate, int[] rangeInt, boolean isHintTypeDot) {
        super(context);
        this.context = context;
        this.selectedDate = selectedDate;
        this.rangeInt = rangeInt;
        this.isHintTypeDot = isHintTypeDot;
        init();
    }

    private void init() {
        // Inflated with a null parent and not added to this layout, so the picker appears only
        // where the view returned by getView is placed.
        dayModeView = LayoutInflater.from(context).inflate(R.layout.view_day_mode_calendar, null);

        ImageView ivPre = dayModeView.findViewById(R.id.img_pre_time);
        // Both chevron icons are looked up by name at size 30 in the flat light black theme
        // colour.
        Bitmap preBitmap = IconDataManager.INSTANCE.getIcon(context, "chevron-left-l",
                ThemeColor.flatLightBlack(), 30);
        Bitmap nextBitmap = IconDataManager.INSTANCE.getIcon(context, "chevron-right-l",
                ThemeColor.flatLightBlack(), 30);
        ivPre.setImageBitmap(preBitmap);
        ivPre.setOnClickListener(this);
        tvTime = dayModeView.findViewById(R.id.tv_time);
        tvTime.setOnClickListener(this);
        tvTime.setText(CalendarUtil.getFormatDate(selectedDate));
        ImageView ivNext = dayModeView.findViewById(R.id.img_next_time);
        ivNext.setImageBitmap(nextBitmap);
        ivNext.setOnClickListener(this);
    }

    /**
     * Dispatches on the clicked view's id, and each branch keeps the same order: date, label,
     * listener, observable.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.img_pre_time) {
            selectedDate = CalendarUtil.subtractOneDay(selectedDate);
            tvTime.setText(CalendarUtil.getFormatDate(selectedDate));
            if (onDateChangeListener != null) {
                onDateChangeListener.onDateChange(selectedDate);
            }
            if (viewObservable != null) {
                try {
                    // The date is formatted and then parsed back with "yyyy-MM-dd" to get a
                    // timestamp. If parsing throws, the exception is only printed, so the
                    // observable misses this change while the label and listener already show it.
                    viewObservable.onViewDataChange(new FormViewData<>(String.valueOf(DateUtil.date2Stamp(CalendarUtil.getFormatDate(selectedDate), "yyyy-MM-dd"))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        } else if (v.getId() == R.id.tv_time) {
            // A new dialog is built on every tap, so it opens on the current selectedDate and
            // takes whatever hint map is held at that moment, which may be null.
            final CalendarDialog calendarDialog = new CalendarDialog(context, selectedDate, rangeInt, isHintTypeDot, data);
            calendarDialog.setViewObservable(viewObservable);
            calendarDialog.setOnCalendarViewClick(new OnCalendarViewClick() {
                @Override
                public void onClick(CalendarDate calendarDate) {
                    selectedDate = calendarDate;
                    tvTime.setText(CalendarUtil.getFormatDate(calendarDate));
                    if (onDateChangeListener != null) {
                        onDateChangeListener.onDateChange(calendarDate);
                    }
                    if (viewObservable != null) {
                        try {
                            viewObservable.onViewDataChange(new FormViewData<>(String.valueOf(DateUtil.date2Stamp(CalendarUtil.getFormatDate(calendarDate), "yyyy-MM-dd"))));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                    // Dismissed only after the label, listener and observable have been updated.
                    calendarDialog.dismiss();
                }
            });
            // Requested before show, because show runs onCreate, which sets the content view, and
            // window features must be requested before content is set.
            calendarDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            calendarDialog.setCanceledOnTouchOutside(true);
            calendarDialog.show();
        } else if (v.getId() == R.id.img_next_time) {
            selectedDate = CalendarUtil.plusOneDay(selectedDate);
            tvTime.setText(CalendarUtil.getFormatDate(selectedDate));
            if (onDateChangeListener != null) {
                onDateChangeListener.onDateChange(selectedDate);
            }
            if (viewObservable != null) {
                try {
                    viewObservable.onViewDataChange(new FormViewData<>(String.valueOf(DateUtil.date2Stamp(CalendarUtil.getFormatDate(selectedDate), "yyyy-MM-dd"))));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public View getView() {
        return dayModeView;
    }


    public void setOnDateChangeListener(OnDateChangeListener onDateChangeListener) {
        this.onDateChangeListener = onDateChangeListener;
    }

    /**
     * Hosts a CalendarViewBehavior in month mode. It is built in onCreate from the values held
     * here, so calendarViewBehavior stays null until the dialog is first shown.
     */
    private static class CalendarDialog extends Dialog {

        private CalendarViewBehavior calendarViewBehavior;

        private CalendarDate selectedDate;

        private int[] rangeInt;

        private boolean isHintTypeDot;

        private HashMap<String, CalendarHintBean> data;

        private OnCalendarViewClick onCalendarViewClick;

        public CalendarDialog(Context context, CalendarDate selectedDate, int[] rangeInt, boolean isHintTypeDot, HashMap<String, CalendarHintBean> data) {
            super(context);
            this.selectedDate = selectedDate;
            this.rangeInt = rangeInt;
            this.isHintTypeDot = isHintTypeDot;
            this.data = data;
        }

        private ViewObservable viewObservable = null;

        public void setViewObservable(ViewObservable viewObservable) {
            this.viewObservable = viewObservable;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            CalendarViewBehavior.Builder builder = new CalendarViewBehavior.Builder(getContext());
            builder.setRange(rangeInt)
                    .setHintTypeDot(isHintTypeDot)
                    .setSelectedDate(selectedDate)
                    .setDisplayMode("month")
                    .setOnCalendarViewClick(new OnCalendarViewClick() {
                        @Override
                        public void onClick(CalendarDate calendarDate) {
                            // Records the pick locally, so getSelectedDate reflects it, before
                            // forwarding it to the outer callback.
                            selectedDate = calendarDate;
                            if (onCalendarViewClick != null) {
                                onCalendarViewClick.onClick(calendarDate);
                            }
                        }
                    });
            calendarViewBehavior = builder.build();
            // The observable is handed to the inner calendar as well, so it can also report
            // changes alongside the outer picker.
            calendarViewBehavior.setData(data);
            calendarViewBehavior.setViewObservable(viewObservable);

            setContentView(calendarViewBehavior.getView());
        }

        public CalendarDate getSelectedDate() {
            return selectedDate;
        }

        public void setOnCalendarViewClick(OnCalendarViewClick onCalendarViewClick) {
            this.onCalendarViewClick = onCalendarViewClick;
        }


        /**
         * Ignores null or empty maps. It must only be called after the dialog has been shown,
         * since calendarViewBehavior is created in onCreate.
         */
        public void setData(HashMap<String, CalendarHintBean> data) {
            if (data == null || data.isEmpty()) {
                return;
            }
            calendarViewBehavior.setMonthViewData(data);
        }
    }

    private HashMap<String, CalendarHintBean> data;

    /**
     * Only stores the map. An already open dialog does not see it, and it takes effect on the next
     * tap on the label.
     */
    public void setData(HashMap<String, CalendarHintBean> data) {
        this.data = data;
    }

    /**
     * Form data pushed in from outside is ignored, so the shown date changes only through the
     * picker's own taps.
     */
    @Override
    public void refresh(FormViewData formViewData) {

    }
}
