/*
 * Builds and runs a centered dialog for picking a begin–end time range. It has scroll pickers for
 * year, month, day, hour, minute, week and an optional custom unit, plus optional preset range
 * buttons. A caller constructs it, passes the two values through setDateParams, optionally sets
 * limits, then calls show(); only the side that beginOrEnd marks as active is edited. Picker
 * scrolls write into the shared selectedCalender, invalidatePickerTime copies it into the active
 * entry of dateValues, and formatValueDiff moves the other side when the span breaks maxDiff or
 * minDiff. Confirm runs validate and hands the pair to the ResultHandler, while cancel restores
 * the active side from backupDates.
 */
package com.ixrenix.apaas.widget.view.date;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.JsonObject;
import com.ixrenix.apaas.base.component.view.ValidateResult;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.SafeParser;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.bean.DefRangesOption;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class NewDateRangeDialog {
    private Context context;
    private Dialog datePickerDialog;
    private TextView beginBoard;
    private TextView endBoard;
    private TextView errorTextView;
    /**
     * Display lists bound to the pickers; initArrayList creates and clears them, and month, day,
     * hour and minute are rebuilt again by setSelectedTime and the month listener.
     */
    private List<String> year, month, day, hour, minute, week,customUnits;
    private NewDateRangePickerView year_pv;
    private NewDateRangePickerView month_pv;
    private NewDateRangePickerView day_pv;
    private NewDateRangePickerView hour_pv;
    private NewDateRangePickerView minute_pv;
    private NewDateRangePickerView week_pv;
    private NewDateRangePickerView custom_unit_pv;
    private TextView tv_select;
    private TextView tv_cancel;
    /**
     * Shared scratch calendar: every picker listener sets one field here, and invalidatePickerTime
     * copies the whole value into the active side.
     */
    private Calendar selectedCalender;
    private DateUnit unit = DateUnit.Day;
    private String format = "";
    private ResultHandler handler;
    /**
     * Active side, "begin" or "end" once setDateParams has normalized it; it selects which index
     * of dateValues the pickers, cancel and confirm act on.
     */
    private String beginOrEnd = "";
    private DateValue minTime;
    private DateValue maxTime;
    /**
     * Span limits as strings, counted in unit.value steps; an empty string or "nil" turns a limit
     * off.
     */
    private String maxDiff;
    private String minDiff;
    /**
     * dateValues is the working pair, index 0 begin and index 1 end; backupDates is the caller's
     * list from setDateParams, read by cancel and by week selection.
     */
    private List<DateValue> dateValues;
    private List<DateValue> backupDates;

    private List<Week> selectWeeks = new ArrayList<>();
    /**
     * Index into selectWeeks of the week holding selectedCalender; it keeps its previous value
     * when no week matches.
     */
    private int selectedWeekIndex = 0;
    private static final int MAX_MONTH = 12;
    private static final int MAX_HOUR = 23;
    private static final int MAX_MINUTE = 59;
    private String selectedCustomUnits;
    private List<DefRangesOption> defRangesOptions;
    private FlexboxLayout flexboxLayout;

    /**
     * On a parse failure the stack trace is printed and selectedCalender stays at the current
     * time. initDialog must run before initView, which looks up views in the dialog's content, and
     * setUnit comes after initView because it hides pickers found there.
     */
    public NewDateRangeDialog(Context context, String time, List<String>customUnits, List<DefRangesOption> defRangesOptions, String beginOrEnd, DateUnit unit, ResultHandler resultHandler) {
        this.context = context;
        handler = resultHandler;
        this.customUnits = customUnits;
        this.defRangesOptions = defRangesOptions;
        selectedCalender = Calendar.getInstance();
        this.beginOrEnd = beginOrEnd;
        setFormat(unit);
        // This local shadows the field and uses the pattern setFormat just stored, so time must
        // match the unit, e.g. the "yyyy-MM" shape for Month.
        SimpleDateFormat format = new SimpleDateFormat(this.format);
        try {
            selectedCalender.setTime(format.parse(time));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        initDialog();
        initView();
        initTagFlowLayout();
        setUnit(unit);
    }

    /**
     * 根据时间单位设置解析格式
     */
    private void setFormat(DateUnit unit) {
        // Week, Day, Second and any other unit not listed take the default "yyyy-MM-dd"; the
        // default's position inside the switch does not change which case matches.
        switch (unit) {
            case Year:
                this.format = "yyyy";
                break;
            case Month:
                this.format = "yyyy-MM";
                break;
            default:
                this.format = "yyyy-MM-dd";
                break;
            case Hour:
                this.format = "yyyy-MM-dd HH";
                break;
            case Minute:
                this.format = "yyyy-MM-dd HH:mm";
                break;
        }
    }

    /**
     * 设置时间选择单位
     */
    private void setUnit(DateUnit unit) {
        this.unit = unit;
        // Hides pickers finer than the unit; Week keeps only the year and week pickers, and Second
        // is handled like Minute, hiding only the week picker.
        switch (unit) {
            case Year:
                month_pv.setVisibility(View.GONE);
                day_pv.setVisibility(View.GONE);
                hour_pv.setVisibility(View.GONE);
                minute_pv.setVisibility(View.GONE);
                week_pv.setVisibility(View.GONE);
                break;
            case Month:
                day_pv.setVisibility(View.GONE);
                hour_pv.setVisibility(View.GONE);
                minute_pv.setVisibility(View.GONE);
                week_pv.setVisibility(View.GONE);
                break;
            case Week:
                month_pv.setVisibility(View.GONE);
                day_pv.setVisibility(View.GONE);
                hour_pv.setVisibility(View.GONE);
                minute_pv.setVisibility(View.GONE);
                break;
            case Day:
                hour_pv.setVisibility(View.GONE);
                minute_pv.setVisibility(View.GONE);
                week_pv.setVisibility(View.GONE);
                break;
            case Hour:
                minute_pv.setVisibility(View.GONE);
                week_pv.setVisibility(View.GONE);
                break;
            case Second:
            case Minute:
                week_pv.setVisibility(View.GONE);
                break;
        }
        // The custom unit picker is shown for a non-empty list and hidden otherwise, whatever the
        // unit.
        if (customUnits != null && customUnits.size() > 0){
            custom_unit_pv.setVisibility(View.VISIBLE);
        }else{
            custom_unit_pv.setVisibility(View.GONE);
        }
    }

    /**
     * 设置起始时间
     *
     * @param calender
     * @param beginOrEnd
     */
    public void setDateParams(String beginOrEnd, List<DateValue> calender) {
        // Any text containing "begin" becomes "begin", so "begin-both" is stored as "begin"; text
        // containing neither word keeps the previous side.
        if (beginOrEnd.contains("begin")) {
            this.beginOrEnd = "begin";
        } else if (beginOrEnd.contains("end")) {
            this.beginOrEnd = "end";
        }
        this.backupDates = calender;
        dateValues = new ArrayList<>();
        // calender needs at least two entries, because formatValueDiff reads its indexes 0 and 1.
        if (calender != null && calender.size() > 1) {
            dateValues.add(0, (DateValue) backupDates.get(0).clone());
            dateValues.add(1, (DateValue) backupDates.get(1).clone());
        }
        // formatValueDiff clears dateValues and refills it from calender, clamped to maxDiff and
        // minDiff, so limits set later through the setters apply only from its next run. It runs
        // after this.beginOrEnd is normalized so its switch can match.
        dateValues = formatValueDiff(calender);
        // The raw argument is passed here, so "begin-both" and "end-both" still get the styling
        // refreshBoardText gives them.
        refreshBoardText(beginOrEnd, dateValues);

    }

    /**
     * 初始化选择器弹窗
     */
    private void initDialog() {

        try {
            if (datePickerDialog == null) {
                // Created once; the null check keeps a second call from replacing the dialog and
                // its views.
                datePickerDialog = new Dialog(context, R.style.time_dialog);
                datePickerDialog.setContentView(R.layout.new_daterange_dialog);
                datePickerDialog.setCancelable(false);
                Window window = datePickerDialog.getWindow();
                window.setGravity(Gravity.CENTER);
                datePickerDialog.setCanceledOnTouchOutside(true);

                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                WindowManager.LayoutParams wlp = window.getAttributes();
                // Dialog width is 80% of the screen width, truncated to int; a screen 1080 pixels
                // wide gives 864.
                wlp.width = (int) (dm.widthPixels * 0.8);
                window.setAttributes(wlp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 初始化组件
     */
    private void initView() {
        errorTextView = datePickerDialog.findViewById(R.id.errorTextView);
        year_pv = datePickerDialog.findViewById(R.id.year_pv);
        month_pv = datePickerDialog.findViewById(R.id.month_pv);
        day_pv = datePickerDialog.findViewById(R.id.day_pv);
        hour_pv = datePickerDialog.findViewById(R.id.hour_pv);
        minute_pv = datePickerDialog.findViewById(R.id.minute_pv);
        week_pv = datePickerDialog.findViewById(R.id.week_pv);
        flexboxLayout = datePickerDialog.findViewById(R.id.date_flowlayout);
        // The preset bar is made visible only when options exist; initTagFlowLayout fills it.
        if (defRangesOptions != null && defRangesOptions.size() > 0) {
            flexboxLayout.setVisibility(View.VISIBLE);
        }
        beginBoard = datePickerDialog.findViewById(R.id.daterange_begintime);
        endBoard = datePickerDialog.findViewById(R.id.daterange_endtime);
        // Tapping a board makes that side active, restyles both boards and loads that side's text
        // and stored custom unit into the pickers; dateValues must already hold two entries from
        // setDateParams.
        beginBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginOrEnd = "begin";
                refreshBoardText(beginOrEnd, dateValues);
                selectedCustomUnits = dateValues.get(0).getCustomUnit();
                setSelectedTime(dateValues.get(0).getText(), selectedCustomUnits);
            }
        });
        endBoard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                beginOrEnd = "end";
                refreshBoardText(beginOrEnd, dateValues);
                selectedCustomUnits = dateValues.get(1).getCustomUnit();
                setSelectedTime(dateValues.get(1).getText(), selectedCustomUnits);
            }
        });
        custom_unit_pv = datePickerDialog.findViewById(R.id.custom_unit_pv);
        tv_cancel = datePickerDialog.findViewById(R.id.tv_cancle);
        tv_cancel.setText(MultiLanguageKt.translate("取消"));
        tv_select = datePickerDialog.findViewById(R.id.tv_select);
        tv_select.setText(MultiLanguageKt.translate("确定"));
        // Cancel restores only the active side from backupDates and leaves the other side as it is
        // before closing.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (beginOrEnd) {
                    case "begin":
                        dateValues.get(0).setValue(backupDates.get(0).getCalendar().getTime());
                        break;
                    case "end":
                        dateValues.get(1).setValue(backupDates.get(1).getCalendar().getTime());
                        break;
                }

                datePickerDialog.dismiss();
            }
        });
        tv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In week mode the active value comes from backupDates, last filled by the week
                // listener; otherwise it comes from selectedCalender.
                if (unit == DateUnit.Week) {
                    invalidateWeekTime();
                } else {
                    invalidatePickerTime();
                }
                ValidateResult validateResult = validate(dateValues);
                // The dialog closes only on a passing result; otherwise the message is shown and
                // the dialog stays open for correction.
                if (validateResult.isTrue()) {
                    handler.handle(beginOrEnd, dateValues);
                    datePickerDialog.dismiss();
                } else {
                    showErrorText(validateResult.getMessage());
                }
            }
        });
    }

    // 初始化TagFlowLayout
    private void initTagFlowLayout() {
        // Each option becomes a button inflated without being attached, then added to the flexbox;
        // its click applies that option's range object.
        if (defRangesOptions != null && defRangesOptions.size() > 0) {
            for (final DefRangesOption item : defRangesOptions) {
                LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.layout_daterange_flow_item, flexboxLayout, false);
                Button btn_item = linearLayout.findViewById(R.id.range_text);
                btn_item.setText(item.getText());
                btn_item.requestFocus();
                btn_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        updateDataAndView(item.getRange());
                        v.clearFocus();
                    }
                });
                flexboxLayout.addView(linearLayout);
            }
        }
    }

    private void updateDataAndView(JsonObject range) {
        // A preset without a range object is ignored, so tapping it changes nothing.
        if (range == null) {
            return;
        }
        invalidateDefRangeTime(range);
    }

    /**
     * 刷新日历
     *
     * @param range
     */
    private void invalidateDefRangeTime(JsonObject range) {
        // range must hold numeric "start" and "end" members, used as milliseconds since the epoch
        // by new Date(long).
        long startValue = range.get("start").getAsLong();
        long endValue = range.get("end").getAsLong();
        // Both sides are written as given and the boards are set directly; formatValueDiff is not
        // run here.
        dateValues.get(0).setValue(new Date(startValue));
        dateValues.get(1).setValue(new Date(endValue));
        beginBoard.setText(dateValues.get(0).getTextValue());
        endBoard.setText(dateValues.get(1).getTextValue());
        // Only the active side takes the current custom unit and is loaded into the pickers.
        if ("begin".equals(beginOrEnd)){
            dateValues.get(0).setCustomUnit(selectedCustomUnits);
            updateSelectedData(dateValues.get(0).getText());
        }else if ("end".equals(beginOrEnd)){
            dateValues.get(1).setCustomUnit(selectedCustomUnits);
            updateSelectedData(dateValues.get(1).getText());
        }
        if (errorTextView.getVisibility() == View.VISIBLE) {
            errorTextView.setVisibility(View.GONE);
        }

    }

    /**
     * Selects picker entries and sets selectedCalender from text in the yyyy-MM-dd HH:mm shape,
     * without rebuilding the day list as setSelectedTime does. Characters 0 to 3 give the year, 5
     * and 6 the month, 8 to the end the day, and the part after the space gives the hour and an
     * optional minute split on a colon.
     */
    private void updateSelectedData(String value){
        String[] dateDetail = value.split(" ");
        String dateStr = dateDetail[0];
        if (TextUtils.isEmpty(dateStr)){
            return;
        }
        // A year-only string of four or fewer characters is selected whole and does not change
        // selectedCalender's year.
        if (dateStr.length() > 4) {
            year_pv.setSelected(dateStr.substring(0, 4));
        } else {
            year_pv.setSelected(dateStr);
        }
        if (dateStr.length() > 4) {
            selectedCalender.set(Calendar.YEAR, Integer.parseInt(dateStr.substring(0, 4)));
        }
        if (dateStr.length() > 4) {
            month_pv.setSelected(dateStr.substring(5, 7));
            selectedCalender.set(Calendar.MONTH, Integer.parseInt(dateStr.substring(5, 7)) - 1);// 月份从0开始
        }
        if (dateStr.length() > 8) {
            day_pv.setSelected(dateStr.substring(8, dateStr.length()));
            selectedCalender.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateStr.substring(8, dateStr.length())));
        }
        // Only text with exactly one space carries a time part.
        if (dateDetail.length == 2) {
            String timeStr = dateDetail[1];
            String[] times = timeStr.split(":");
            hour_pv.setSelected(times[0]);
            selectedCalender.set(Calendar.HOUR_OF_DAY, Integer.parseInt(times[0]));
            if (times.length > 1) {
                minute_pv.setSelected(times[1]);
                selectedCalender.set(Calendar.MINUTE, Integer.parseInt(times[1]));
            }
        }
    }

    /**
     * 日历选择器滚动后执行逻辑
     */
    public void invalidatePickerTime() {
        // Writes the shared calendar and the chosen custom unit into the active side, then clamps
        // the span and refreshes the boards; a beginOrEnd other than "begin" or "end" writes
        // nothing.
        switch (beginOrEnd) {
            case "begin":
                dateValues.get(0).setValue(selectedCalender.getTime());
                dateValues.get(0).setCustomUnit(selectedCustomUnits);
                break;
            case "end":
                dateValues.get(1).setValue(selectedCalender.getTime());
                dateValues.get(1).setCustomUnit(selectedCustomUnits);
                break;
        }
        // formatValueDiff is handed the same list it clears, which works because it reads both
        // entries before clearing.
        dateValues = formatValueDiff(dateValues);
        refreshBoardText(beginOrEnd, dateValues);
        if (errorTextView.getVisibility() == View.VISIBLE) {
            errorTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Like invalidatePickerTime, but the active side takes its value from backupDates, where the
     * week listener stores the chosen week's first day at index 0 and last day at index 1.
     */
    private void invalidateWeekTime() {
        switch (beginOrEnd) {
            case "begin":
                dateValues.get(0).setValue(backupDates.get(0).getCalendar().getTime());
                dateValues.get(0).setCustomUnit(selectedCustomUnits);
                break;
            case "end":
                dateValues.get(1).setValue(backupDates.get(1).getCalendar().getTime());
                dateValues.get(1).setCustomUnit(selectedCustomUnits);
                break;
        }
        dateValues = formatValueDiff(dateValues);
        refreshBoardText(beginOrEnd, dateValues);
        if (errorTextView.getVisibility() == View.VISIBLE) {
            errorTextView.setVisibility(View.GONE);
        }
    }

    /**
     * 更新TextView组件的值
     */
    public void refreshBoardText(String beginOrEnd, List<DateValue> dateValueList) {
        // Fills both boards and highlights the active one with white text on the primary color and
        // the other in reverse; "begin-both" is styled like "begin" and "end-both" like "end". Any
        // other value leaves the boards untouched.
        switch (beginOrEnd) {
            case "begin":
                beginBoard.setText(dateValueList.get(0).getTextValue());
                endBoard.setText(dateValueList.get(1).getTextValue());
                beginBoard.setTextColor(Color.WHITE);
                beginBoard.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                endBoard.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                endBoard.setBackgroundColor(Color.WHITE);
                break;
            case "end":
                beginBoard.setText(dateValueList.get(0).getTextValue());
                endBoard.setText(dateValueList.get(1).getTextValue());
                beginBoard.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                beginBoard.setBackgroundColor(Color.WHITE);
                endBoard.setTextColor(Color.WHITE);
                endBoard.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                break;
            case "end-both":
                beginBoard.setText(dateValueList.get(0).getTextValue());
                endBoard.setText(dateValueList.get(1).getTextValue());
                beginBoard.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                beginBoard.setBackgroundColor(Color.WHITE);
                endBoard.setTextColor(Color.WHITE);
                endBoard.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                break;
            case "begin-both":
                beginBoard.setText(dateValueList.get(0).getTextValue());
                endBoard.setText(dateValueList.get(1).getTextValue());
                beginBoard.setTextColor(Color.WHITE);
                beginBoard.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));
                endBoard.setTextColor(context.getResources().getColor(R.color.colorPrimary));
                endBoard.setBackgroundColor(Color.WHITE);
                break;
        }
    }

    /**
     * 验证时间差
     *
     * @param dates
     */

    private List<DateValue> formatValueDiff(List<DateValue> dates) {
        // Both entries are read before dateValues is cleared, since callers may pass dateValues
        // itself.
        DateValue beginDate = dates.get(0);
        DateValue endDate = dates.get(1);
        dateValues.clear();
        // One interval, measured before any clamping, drives both the maximum and minimum checks.
        int interval_value = endDate.getDateInterval(beginDate, unit.value);
        if (!TextUtils.isEmpty(maxDiff) && !"nil".equals(maxDiff)) {
            try {
                int maxValue = SafeParser.safeToInt(maxDiff);
                // Example: with maxDiff "7" and an interval of 10, editing begin rebuilds end 7
                // units after begin, and editing end rebuilds begin 7 units before end. The
                // rebuilt value copies the other side's show format.
                if (interval_value > maxValue) {
                    switch (beginOrEnd) {
                        case "begin":
                            endDate = beginDate.generateIntervalDateVale(unit.value, maxValue);
                            endDate.setFormat(beginDate.getShowFormat());
                            break;
                        case "end":
                            beginDate = endDate.generateIntervalDateVale(unit.value, 0 - maxValue);
                            beginDate.setFormat(endDate.getShowFormat());
                            break;
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }
        if (!TextUtils.isEmpty(minDiff) && !"nil".equals(minDiff)) {
            try {
                int minValue = SafeParser.safeToInt(minDiff);
                // Mirrors the maximum check: with an interval of 1 and minDiff "3", the side not
                // being edited is rebuilt 3 units away from the edited one.
                if (interval_value < minValue) {
                    switch (beginOrEnd) {
                        case "begin":
                            endDate = beginDate.generateIntervalDateVale(unit.value, minValue);
                            endDate.setFormat(beginDate.getShowFormat());
                            break;
                        case "end":
                            beginDate = endDate.generateIntervalDateVale(unit.value, 0 - minValue);
                            beginDate.setFormat(endDate.getShowFormat());
                            break;
                    }
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }

        }
        // The returned list is this.dateValues, now holding the pair, possibly rebuilt.
        this.dateValues.add(beginDate);
        this.dateValues.add(endDate);
        return this.dateValues;
    }

    /**
     * 初始化时间选择组件并选中时间
     */

    private void initTimer() {
        // Lists are cleared first so a second show() does not append duplicate entries.
        initArrayList();
        // 年
        for (int i = 52; i > 0; i--) {
            year.add(String.valueOf(selectedCalender.get(Calendar.YEAR) - i));
        }
        for (int i = 0; i < 80; i++) {
            year.add(String.valueOf(selectedCalender.get(Calendar.YEAR) + i));
        }
        // 月
        for (int i = 1; i <= MAX_MONTH; i++) {
            month.add(formatTimeUnit(i));
        }
        // 日
        for (int i = 1; i <= selectedCalender.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
            day.add(formatTimeUnit(i));
        }

        // 时
        for (int i = 0; i <= MAX_HOUR; i++) {
            hour.add(formatTimeUnit(i));
        }
        // 分
        for (int i = 0; i <= MAX_MINUTE; i++) {
            minute.add(formatTimeUnit(i));
        }
        initWeekData();
        loadComponent();
    }

    /**
     * 初始化周数据
     */
    private void initWeekData() {
        // Loads the weeks of the year WeekHelper derives from selectedCalender, builds their
        // labels and finds the index of the week holding the selection.
        selectWeeks = WeekHelper.getWeeksByYear(WeekHelper.getSelectYear(selectedCalender));
        week = getWeeks();
        setSelectWeekIndex();
    }

    /**
     * Rebuilds week data for the current selection and pushes it into the week picker; called
     * after a year change in week mode and from setSelectedTime.
     */
    private void updateWeekView() {
        initWeekData();
        week_pv.setData(week);
        week_pv.setSelected(selectedWeekIndex);
    }

    // 周
    private List<String> getWeeks() {
        // Each entry is the week's toString(); the week listener finds the week again by comparing
        // that same string.
        List<String> list = new ArrayList<>();
        for (Week w : selectWeeks) {
            String wNumMLText = "(第\\(var)周)";
            wNumMLText = MultiLanguageKt.translate(wNumMLText).replace("\\(var)", getNumberMLText(w.getWeekNum()));
            String weekText = w.toString();
            int start = weekText.indexOf("(第");
            String subStr = weekText.substring(start);
            weekText = weekText.replace(subStr, wNumMLText);
            list.add(w.toString());
        }

        return list;
    }

    /**
     * 获取数字的多语文本
     *
     * @param numberStr
     * @return
     */
    private String getNumberMLText(String numberStr) {
        // English ordinal suffix: "1", "2" and "3" get "st", "nd" and "rd", and every other value
        // gets "th", e.g. "4" becomes "4th".
        String numberText = numberStr;
        switch (numberStr) {
            case "1":
                numberText = "1st";
                break;
            case "2":
                numberText = "2nd";
                break;
            case "3":
                numberText = "3rd";
                break;
            default:
                numberText += "th";
        }
        return numberText;
    }

    /**
     * 设置周选择组件显示选中的周项
     */
    private void setSelectWeekIndex() {
        // The first week whose range holds the selected time wins; with no match the old index
        // stays.
        for (int i = 0; i < selectWeeks.size(); i++) {
            Week w = selectWeeks.get(i);
            if (DateUtil.isEffectiveDate(selectedCalender.getTime(), w.getWeekBeginDate(), w.getWeekEndDate())) {
                selectedWeekIndex = i;
                break;
            }
        }
    }

    /**
     * 格式化数据
     *
     * @param i
     * @return
     */
    private String formatTimeUnit(int i) {
        // Pads to two digits: 7 becomes "07", and 12 stays "12".
        return i < 10 ? "0" + String.valueOf(i) : String.valueOf(i);
    }

    /**
     * Lists are created on first use and cleared on every call, so the pickers keep the same list
     * objects across shows.
     */
    private void initArrayList() {
        if (year == null)
            year = new ArrayList<>();
        if (month == null)
            month = new ArrayList<>();
        if (day == null)
            day = new ArrayList<>();
        if (hour == null)
            hour = new ArrayList<>();
        if (minute == null)
            minute = new ArrayList<>();
        if (week == null)
            week = new ArrayList<>();
        year.clear();
        month.clear();
        day.clear();
        hour.clear();
        minute.clear();
        week.clear();
    }

    /**
     * 为组件填充数据
     */
    private void loadComponent() {
        year_pv.setData(year);
        month_pv.setData(month);
        day_pv.setData(day);
        hour_pv.setData(hour);
        minute_pv.setData(minute);
        week_pv.setData(week);
        // With custom units the first one becomes the default selection; setSelected(0) still runs
        // when there are none.
        if (customUnits != null && customUnits.size() > 0){
            custom_unit_pv.setData(customUnits);
            selectedCustomUnits = customUnits.get(0);
        }
        custom_unit_pv.setSelected(0);
        executeScroll();
    }


    /**
     * 添加监听
     */
    private void addListener() {
        /**
         * 年
         */
        year_pv.setOnSelectListener(new NewDateRangePickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                // A year change also rebuilds the week list in week mode, since the weeks depend
                // on the year.
                selectedCalender.set(Calendar.YEAR, Integer.parseInt(text));
                invalidatePickerTime();
                if (unit == DateUnit.Week) {
                    updateWeekView();
                }
            }
        });

        /**
         * 月
         */
        month_pv.setOnSelectListener(new NewDateRangePickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                // All fields are read before clear(), which resets every field of the calendar,
                // the day included.
                int iMonth = Integer.parseInt(text);
                int iDay = selectedCalender.get(Calendar.DAY_OF_MONTH);
                int iYear = selectedCalender.get(Calendar.YEAR);
                int iHour = selectedCalender.get(Calendar.HOUR_OF_DAY);
                int iMinute = selectedCalender.get(Calendar.MINUTE);
                // clear() runs before the new month is set so a day of 31 cannot roll the date
                // into the next month. Hour and minute are restored after it.
                selectedCalender.clear();
                selectedCalender.set(Calendar.YEAR, iYear);
                selectedCalender.set(Calendar.HOUR_OF_DAY, iHour);
                selectedCalender.set(Calendar.MINUTE, iMinute);
                selectedCalender.set(Calendar.MONTH, iMonth - 1);// 月份从0开始
                day.clear();
                // The day list is rebuilt after the month is set, so its size fits the new month,
                // for example 28 or 29 entries for February.
                for (int i = 1; i <= selectedCalender.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                    day.add(formatTimeUnit(i));
                }
                // 若原来选择为31日，切换到其它月份需要处理
                if (iDay > selectedCalender.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                    iDay = selectedCalender.getActualMaximum(Calendar.DAY_OF_MONTH);
                }

                day_pv.setData(day);
                day_pv.setSelected(String.valueOf(formatTimeUnit(iDay)));
                selectedCalender.set(Calendar.DAY_OF_MONTH, Integer.parseInt(formatTimeUnit(iDay)));
                invalidatePickerTime();
            }
        });

        /**
         * 日
         */
        day_pv.setOnSelectListener(new NewDateRangePickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                // Each single-field picker sets its field on the shared calendar and copies the
                // result to the active side.
                selectedCalender.set(Calendar.DAY_OF_MONTH, Integer.parseInt(text));
                invalidatePickerTime();
            }
        });
        /**
         * 时
         */
        hour_pv.setOnSelectListener(new NewDateRangePickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                selectedCalender.set(Calendar.HOUR_OF_DAY, Integer.parseInt(text));
                invalidatePickerTime();
            }
        });
        /**
         * 分
         */
        minute_pv.setOnSelectListener(new NewDateRangePickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                selectedCalender.set(Calendar.MINUTE, Integer.parseInt(text));
                invalidatePickerTime();
            }
        });
        /**
         * 周
         */
        week_pv.setOnSelectListener(new NewDateRangePickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                // Matches the picked label back to its week; if none matches, index 0 is used, and
                // if several match, the last one wins.
                int selectedIndex = 0;
                for (int i = 0; i < selectWeeks.size(); i++) {
                    Week w = selectWeeks.get(i);
                    if (w.toString().equals(text)) {
                        selectedIndex = i;
                    }
                }
                Week w = selectWeeks.get(selectedIndex);

                Date weekBeginDate = w.getWeekBeginDate();
                Date weekEndDate = w.getWeekEndDate();
                // backupDates is the list the caller passed to setDateParams, so this clears and
                // refills that same list with the week's first and last day.
                if (backupDates != null) {
                    backupDates.clear();
                    backupDates.add(new DateValue(weekBeginDate));
                    backupDates.add(new DateValue(weekEndDate));
                }
                invalidateWeekTime();
            }
        });
        /**
         * 自定义单位
         */
        custom_unit_pv.setOnSelectListener(new NewDateRangePickerView.onSelectListener() {

            @Override
            public void onSelect(String text) {
                // Only the unit changes here; invalidatePickerTime stores it on the active side
                // together with the current calendar value.
                selectedCustomUnits = text;
                invalidatePickerTime();
            }
        });
    }

    private void executeScroll() {
        // Scrolling is enabled only for lists with more than one entry.
        year_pv.setCanScroll(year.size() > 1);
        month_pv.setCanScroll(month.size() > 1);
        day_pv.setCanScroll(day.size() > 1);
        hour_pv.setCanScroll(hour.size() > 1);
        minute_pv.setCanScroll(minute.size() > 1);
        week_pv.setCanScroll(week.size() > 1);
    }

    /**
     * 显示选择器
     */

    public void show() {
        // Lists and listeners are set up on each show, then the pickers load the active side's
        // text; setDateParams must have run first so that dateValues holds two entries. The empty
        // custom unit leaves the custom picker on the entry loadComponent chose.
        initTimer();
        addListener();
        if (beginOrEnd.contains("begin")) {
            setSelectedTime(dateValues.get(0).getText(),"");
        } else {
            setSelectedTime(dateValues.get(1).getText(),"");
        }
        datePickerDialog.show();

    }

    /**
     * 按时间文本选中各选择组件
     */

    public void setSelectedTime(String text,String customUnit) {
        // Unlike updateSelectedData, this rebuilds each picker's list before selecting, and it
        // sets the month before building the day list so the day count fits that month.
        String[] dateDetail = text.split(" ");
        String dateStr = dateDetail[0];
        if (TextUtils.isEmpty(dateStr)){
            return;
        }
        if (dateStr.length() > 4) {
            year_pv.setSelected(dateStr.substring(0, 4));
        } else {
            year_pv.setSelected(dateStr);
        }
        if (dateStr.length() > 4) {
            selectedCalender.set(Calendar.YEAR, Integer.parseInt(dateStr.substring(0, 4)));
        }
        if (dateStr.length() > 4) {
            month.clear();
            // 月
            for (int i = 1; i <= MAX_MONTH; i++) {
                month.add(formatTimeUnit(i));
            }
            month_pv.setData(month);
            month_pv.setSelected(dateStr.substring(5, 7));
            selectedCalender.set(Calendar.MONTH, Integer.parseInt(dateStr.substring(5, 7)) - 1);// 月份从0开始
        }
        if (dateStr.length() > 8) {
            day.clear();
            // 日
            for (int i = 1; i <= selectedCalender.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {
                day.add(formatTimeUnit(i));
            }
            day_pv.setData(day);
            day_pv.setSelected(dateStr.substring(8, dateStr.length()));
            selectedCalender.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dateStr.substring(8, dateStr.length())));
        }
        if (dateDetail.length == 2) {
            String timeStr = dateDetail[1];
            String[] times = timeStr.split(":");
            hour.clear();
            // 时
            for (int i = 0; i <= MAX_HOUR; i++) {
                hour.add(formatTimeUnit(i));
            }
            hour_pv.setData(hour);
            hour_pv.setSelected(times[0]);
            selectedCalender.set(Calendar.HOUR_OF_DAY, Integer.parseInt(times[0]));
            if (times.length > 1) {
                minute.clear();
                // 分
                for (int i = 0; i <= MAX_MINUTE; i++) {
                    minute.add(formatTimeUnit(i));
                }
                minute_pv.setData(minute);

                minute_pv.setSelected(times[1]);
                selectedCalender.set(Calendar.MINUTE, Integer.parseInt(times[1]));
            }
        }
        // Week data is refreshed on every call, so the week picker follows the loaded date even
        // outside week mode.
        updateWeekView();
        // An empty customUnit leaves the custom picker's selection unchanged.
        if (!TextUtils.isEmpty(customUnit)){
            custom_unit_pv.setSelected(customUnit);
        }
        executeScroll();
    }


    private void showErrorText(String text) {
        errorTextView.setText(text);
        errorTextView.setVisibility(View.VISIBLE);
        // Shake effect: the text moves between -5 and 5 pixels over 200 ms, and
        // CycleInterpolator(5) repeats the swing five times.
        TranslateAnimation mAnimation = new TranslateAnimation(-5, 5, 0, 0);
        mAnimation.setDuration(200);
        mAnimation.setInterpolator(new CycleInterpolator(5));
        errorTextView.startAnimation(mAnimation);
    }

    /**
     * 确定按钮过程中校验时间
     *
     * @param selectedDate
     * @return
     */
    private ValidateResult validate(List<DateValue> selectedDate) {
        ValidateResult validateResult;
        // A null list fails at once with a request to choose both times.
        if (selectedDate == null) {
            validateResult = new ValidateResult(false, MultiLanguageKt.translate("请选择开始时间和结束时间"));
            return validateResult;
        }
        DateValue beginDate = selectedDate.get(0);
        DateValue endDate = selectedDate.get(1);
        validateResult = new ValidateResult(true, "");
        if (beginDate == null) {
            validateResult = new ValidateResult(false, MultiLanguageKt.translate("开始时间不能为空"));
        } else if (endDate == null) {
            validateResult = new ValidateResult(false, MultiLanguageKt.translate("结束时间不能为空"));
        } else {
            // 后面的校验结果覆盖前面的
            if (minTime != null && beginDate.before(minTime) && !beginDate.equalsDateValue(minTime)) {
                validateResult = new ValidateResult(false, MultiLanguageKt.translate("开始时间不能小于") + minTime.getText());
            }
            if (maxTime != null && maxTime.before(endDate) && !maxTime.equalsDateValue(endDate)) {
                validateResult = new ValidateResult(false, MultiLanguageKt.translate("结束时间不能大于") + maxTime.getText());
            }
            if (endDate.before(beginDate) && !endDate.equalsDateValue(beginDate)) {
                validateResult = new ValidateResult(false, MultiLanguageKt.translate("结束时间不能小于开始时间"));
            }
        }
        return validateResult;
    }

    /**
     * These bounds are checked only by validate on confirm; null turns a bound off.
     */
    public void setMaxTime(DateValue maxTime) {
        this.maxTime = maxTime;
    }

    public void setMinTime(DateValue minTime) {
        this.minTime = minTime;
    }

    /**
     * Read by formatValueDiff on its next run; set them before setDateParams if the initial pair
     * should be clamped.
     */
    public void setMaxDiff(String maxDiff) {
        this.maxDiff = maxDiff;
    }

    public void setMinDiff(String minDiff) {
        this.minDiff = minDiff;
    }

    /**
     * Called on confirm with the active side and the working pair.
     */
    public interface ResultHandler {
        void handle(String type, List<DateValue> dateValues);
    }
}
