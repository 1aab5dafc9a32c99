/*
 * Form field that edits a date range through two child date text views (begin and end) and a
 * right-side icon. The selected values live in beginTime and endTime; every update path copies
 * both values into both children, redraws the icon through updateView, and getData turns them into
 * "start"/"end" strings. A choice made in either child comes back through onNewDateSelected, which
 * stores the pair, formats it by unit and then notifies onDateRangeSelectListener. Configuration
 * setters such as setUnit and setReadonly should run before data is shown, because updateView
 * reads unit and the read-only state each time it runs.
 */
package com.ixrenix.apaas.widget.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ThemeColor;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.bean.CustomOption;
import com.ixrenix.apaas.widget.bean.DefRangesOption;
import com.ixrenix.apaas.widget.view.date.DateUnit;
import com.ixrenix.apaas.widget.view.date.DateValue;
import com.ixrenix.apaas.widget.view.date.NewDateRangeTextView;
import com.ixrenix.apaas.widget.view.date.OnDateRangeSelectListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 组合时间视图
 * 使用方法：
 * 1、视图对外数据{@link NewDateRangeView#getData()}
 * 2、刷新开始结束数据{@link NewDateRangeView#setData(DateValue, DateValue)}
 * 3、刷新开始数据{@link NewDateRangeView#setBeginTime(DateValue)}
 * 4、刷新结束数据{@link NewDateRangeView#setEndTime(DateValue)}
 */
public class NewDateRangeView extends FormBaseViewGroup implements FormViewBehavior, NewDateRangeTextView.OnNewDateSelectedListener {
    /**
     * Adds no members; setOnDateRangeSelectListener accepts only this nested type, so callers must
     * implement it rather than the date package interface directly.
     */
    public interface OnDateRangeSelectListener extends com.ixrenix.apaas.widget.view.date.OnDateRangeSelectListener {
    }


    /**
     * Both children are handed both ends of the range on every update, so each one always holds
     * the full pair.
     */
    private NewDateRangeTextView beginTv, endTv;
    private ImageView flagView;
    private String unit;
    private String minDiff,maxDiff;
    private OnDateRangeSelectListener onDateRangeSelectListener;
    private String hint;

    /**
     * Read only in updateView and the icon click handler; setHiddenClearBtn does not redraw, so
     * the icon changes only on the next updateView.
     */
    public boolean hiddenClearBtn;// 为true且已有数据时，右侧图标显示为清除按钮

    /**
     * Null means that side is unset; getData reports a null side as an empty string.
     */
    private DateValue beginTime;
    private DateValue endTime;

    // 额外需要存储的信息
    private String displayStyle;
    /**
     * lowerLimit, upperLimit, displayStyle, format, title, require and customOptions are only
     * stored here; the bounds the children enforce come from setMinTime and setMaxTime.
     */
    private String lowerLimit;
    private String upperLimit;
    private String title;
    private boolean require;
    private String uiMode;
    private String format;
    private List<CustomOption> customOptions;
    /**
     * Each constructor calls init after super, so the children from formview_new_date_range can be
     * found.
     */
    public NewDateRangeView(Context context) {
        super(context, "plain", 1);
        init();
    }

    public NewDateRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public NewDateRangeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        // The layout returned by initContentView must contain these three ids, otherwise the
        // listener calls below throw a NullPointerException.
        beginTv = findViewById(R.id.new_daterange_begin);
        endTv = findViewById(R.id.new_daterange_end);
        flagView = findViewById(R.id.new_daterange_flag);

        // event
        beginTv.setBeginOrEnd("begin");
        // Both children report back to onNewDateSelected, tagged "begin" or "end".
        beginTv.setOnNewDateSelectedListener(this);
        endTv.setBeginOrEnd("end");
        endTv.setOnNewDateSelectedListener(this);

        // default icon
        flagView.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View view) {
                // Clearing needs clear mode, both ends set and an editable view. With only one end
                // set the icon already shows "del", but a click opens the end dialog instead.
                if (hiddenClearBtn && beginTime != null && endTime != null && !isReadOnly()) {
                    beginTv.setText("");
                    endTv.setText("");

                    beginTime = null;
                    endTime = null;

                    beginTv.setIsClickedDeleteFlag(true);
                    endTv.setIsClickedDeleteFlag(true);

                    updateView();

                    // The listener receives (null, null) after a clear.
                    if(onDateRangeSelectListener!=null){
                        onDateRangeSelectListener.onSelect(beginTime, endTime);
                    }
                } else {
                    endTv.showDialog();
                }
            }
        });


    }

    /**
     * Chooses the icon and the interaction state. Read-only: unit icon in the read-only color,
     * children not clickable, gray text. Editable in clear mode: the "del" icon as soon as either
     * end is set. Otherwise: the unit icon. Example: editable, hiddenClearBtn true, begin set and
     * end null gives the "del" icon with black clickable text.
     */
    public void updateView() {
        Bitmap bitmap;
        if (isReadOnly()) {
            bitmap = DateUnit.getBitmapByUnit(getContext(), unit, ThemeColor.xpeReadonlyIconColor());
            updateViewClickStatus(false, Color.GRAY);
        } else {

            if (hiddenClearBtn) {
                if (beginTime == null && endTime == null) {
                    bitmap = DateUnit.getBitmapByUnit(getContext(), unit, ThemeColor.xpeClickableIconColor());
                } else {
                    bitmap = DateUnit.getBitmapByUnit(getContext(), "del", "", ThemeColor.xpeClickableIconColor());
                }
            } else {
                bitmap = DateUnit.getBitmapByUnit(getContext(), unit, ThemeColor.xpeClickableIconColor());
            }

            updateViewClickStatus(true, Color.BLACK);
        }
        flagView.setImageBitmap(bitmap);
    }

    /**
     * Applies one clickable flag to all three views and one text color to both date views.
     */
    private void updateViewClickStatus(boolean status, int color) {

        beginTv.setClickable(status);
        endTv.setClickable(status);
        flagView.setClickable(status);

        beginTv.setTextColor(color);
        endTv.setTextColor(color);

    }

    /**
     * Example: an empty view yields {"start": "", "end": ""}. A set side contributes
     * DateValue.get().
     */
    @Override
    public FormViewData getData() {

        Map<String, String> dataMap = new HashMap<>();

        dataMap.put("start", beginTime == null ? "" : beginTime.get());
        dataMap.put("end", endTime == null ? "" : endTime.get());

        return new FormViewData(dataMap);
    }

    /**
     * beginTime must be non-null because getTextValue is called on it; to clear, use setData(null,
     * null).
     */
    public void setBeginTime(DateValue beginTime) {
        this.beginTime = beginTime;
        if (beginTv != null) {
            beginTv.setText(beginTime.getTextValue());
            beginTv.setBeginDateValue(this.beginTime);
            beginTv.setEndDateValue(endTime);
        }
        if (endTv != null) {
            endTv.setBeginDateValue(this.beginTime);
            endTv.setEndDateValue(endTime);
        }
        beginTv.refresh(new FormViewData<>(beginTime));
        updateView();
    }

    /**
     * endTime must be non-null for the same reason; to clear, use setData.
     */
    public void setEndTime(DateValue endTime) {
        this.endTime = endTime;
        if (endTv != null) {
            endTv.setText(endTime.getTextValue());
            endTv.setBeginDateValue(this.beginTime);
            endTv.setEndDateValue(endTime);
        }
        if (beginTv != null) {
            beginTv.setBeginDateValue(this.beginTime);
            beginTv.setEndDateValue(endTime);
        }
        endTv.refresh(new FormViewData<>(endTime));
        updateView();
    }

    /**
     * When both are null the children are emptied and refreshed with null data. A single null is
     * accepted: setData(x, null) shows x's text and an empty end.
     */
    public void setData(DateValue beginTime, DateValue endTime) {

        if (beginTime == null && endTime == null) {
            this.beginTime = null;
            this.endTime = null;
            if (beginTv != null) {
                beginTv.setText("");
                beginTv.setBeginDateValue(null);
                beginTv.setEndDateValue(null);
            }
            if (endTv != null) {
                endTv.setText("");
                endTv.setBeginDateValue(null);
                endTv.setEndDateValue(null);
            }

            beginTv.refresh(new FormViewData(null));
            endTv.refresh(new FormViewData(null));
            updateView();
            return;
        }


        this.beginTime = beginTime;
        this.endTime = endTime;

        if (beginTv != null) {
            beginTv.setText(beginTime == null ? "" : beginTime.getTextValue());
            beginTv.setBeginDateValue(this.beginTime);
            beginTv.setEndDateValue(endTime);
        }
        if (endTv != null) {
            endTv.setText(endTime == null ? "" : endTime.getTextValue());
            endTv.setBeginDateValue(this.beginTime);
            endTv.setEndDateValue(endTime);
        }

        beginTv.refresh(new FormViewData<>(beginTime));
        endTv.refresh(new FormViewData<>(endTime));
        updateView();
    }

    /**
     * beginOrEnd is ignored. The list must hold at least two non-null values, index 0 as begin and
     * index 1 as end. The unit format is applied before the text is read so both labels match the
     * configured unit.
     */
    @Override
    public void onNewDateSelected(String beginOrEnd, List<DateValue> dateValueList) {
        beginTime = dateValueList.get(0);
        endTime = dateValueList.get(1);

        beginTime.setFormatByUnit(unit);
        endTime.setFormatByUnit(unit);

        beginTv.setText(beginTime.getTextValue());
        beginTv.setBeginDateValue(this.beginTime);
        beginTv.setEndDateValue(endTime);
        endTv.setText(endTime.getTextValue());
        endTv.setBeginDateValue(this.beginTime);
        endTv.setEndDateValue(endTime);
        updateView();
        refreshViewData(beginTime, endTime);

        if(onDateRangeSelectListener!=null){
            onDateRangeSelectListener.onSelect(beginTime, endTime);
        }
    }

    // 静默刷新数据
    public void refreshViewData(DateValue beginTime, DateValue endTime) {
        beginTv.setBeginDateValue(beginTime);
        endTv.setEndDateValue(endTime);
    }

    public void setTitle(String title) {
        this.title = title;
        // titleView belongs to the superclass.
        titleView.setTitle(title);
    }

    @Override
    public void setRequired(boolean bRequired) {
        require = bRequired;
        titleView.setRequire(bRequired);
    }

    /**
     * Only the icon and clickability are refreshed; the hint keeps whatever setHint chose earlier.
     */
    @Override
    public void setReadonly(boolean isReadonly) {
        setReadOnly(isReadonly);
        updateView();
    }

    public void setHint(String hint) {
        this.hint = hint;
        // The read-only check happens only here, so call setReadonly before setHint for a
        // read-only field to show no hint.
        if (isReadOnly()) {
            // 只读时不显示提示
            beginTv.setHint("");
            endTv.setHint("");
        } else {
            beginTv.setHint(hint);
            endTv.setHint(hint);
        }

        beginTv.setHintTextColor(Color.GRAY);
        endTv.setHintTextColor(Color.GRAY);

    }

    public void setDisplayStyle(String displayStyle) {
        this.displayStyle = displayStyle;
    }


    public void setLowerLimit(String lowerLimit) {
        this.lowerLimit = lowerLimit;
    }

    public void setUpperLimit(String upperLimit) {
        this.upperLimit = upperLimit;
    }


    /**
     * The same limit goes to both children, so it is enforced from either picker.
     */
    public void setMinDiff(String minDiff) {
        this.minDiff = minDiff;
        beginTv.setMinDiff(minDiff);
        endTv.setMinDiff(minDiff);
    }
    public void setMaxDiff(String maxDiff) {
        this.maxDiff = maxDiff;
        beginTv.setMaxDiff(maxDiff);
        endTv.setMaxDiff(maxDiff);
    }


    /**
     * Also drives the icon in updateView and the format in onNewDateSelected; set it before data
     * is shown.
     */
    public void setUnit(String unit) {
        this.unit = unit;
        beginTv.setUnit(unit);
        endTv.setUnit(unit);
    }

    public void setUiMode(String uiMode) {
        this.uiMode = uiMode;
        setMode(uiMode);
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setHiddenClearBtn(boolean hiddenClearBtn) {
        this.hiddenClearBtn = hiddenClearBtn;
    }

    public void setOnDateRangeSelectListener(OnDateRangeSelectListener onDateRangeSelectListener) {
        this.onDateRangeSelectListener = onDateRangeSelectListener;
    }

    /**
     * Forwarded unchanged to both children.
     */
    public void setCustomOptions(List<CustomOption> options){
        this.customOptions = options;
        beginTv.setCustomOptions(options);
        endTv.setCustomOptions(options);
    }

    public void setDefRanges(List<DefRangesOption> options){
        beginTv.setDefRangesOption(options);
        endTv.setDefRangesOption(options);
    }

    /**
     * Inflated with attachToRoot false, so the returned view is not yet a child of this group.
     */
    @Override
    protected View initContentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.formview_new_date_range, this, false);
    }

    @Override
    public void refreshViewAfterValidate(boolean isOk, String message) {
        // In "basic" mode validation results never show error UI.
        if ("basic".equals(uiMode)) {
            return;
        }

        // The message text is set even when isOk is true, but it stays hidden.
        errorTextView.setVisibility(isOk ? GONE : VISIBLE);
        errorTextView.setText(message);
        errorLineView.setVisibility(!isOk ? VISIBLE : GONE);
    }

    /**
     * Left empty; values reach this view only through setData, setBeginTime and setEndTime.
     */
    @Override
    public void refresh(FormViewData data) {

    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * One shared bound is applied to both children.
     */
    public void setMaxTime(DateValue dateValue){
        beginTv.setMaxTime(dateValue);
        endTv.setMaxTime(dateValue);
    }
    public void setMinTime(DateValue dateValue){
        beginTv.setMinTime(dateValue);
        endTv.setMinTime(dateValue);
    }
}
