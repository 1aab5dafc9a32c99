/*
 * Provides a form field that shows a date, opens the picker dialog of a DatePickerTextView, and
 * can clear its value through a flag icon. Settings come from XML attributes or from a Builder and
 * are copied into fields. initView then pushes them to the title view, the picker and the icons
 * through the setters. The field defValue holds the current value: refresh, the inner select
 * listener and the clear click write it, and updateView reads it to choose between the unit icon
 * and a delete icon. Limit strings such as "day(-3)" become dates measured from the current time,
 * which comes from OnReqCurrTimeListener when one is set.
 */
package com.ixrenix.apaas.widget.view.date;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.ixrenix.apaas.base.component.FormViewBehavior;
import com.ixrenix.apaas.base.component.ThemeColor;
import com.ixrenix.apaas.base.component.ViewObservable;
import com.ixrenix.apaas.base.component.util.ColorUtil;
import com.ixrenix.apaas.base.component.view.FormViewData;
import com.ixrenix.apaas.utils.DisplayUtil;
import com.ixrenix.apaas.utils.MultiLanguageKt;
import com.ixrenix.apaas.utils.SafeParser;
import com.ixrenix.apaas.widget.OnSafeClickListener;
import com.ixrenix.apaas.widget.R;
import com.ixrenix.apaas.widget.bean.CustomOption;
import com.ixrenix.apaas.widget.view.FormBaseViewGroup;

import java.util.Date;
import java.util.List;

/**
 * 日期
 */
public class FormDatePickerView extends FormBaseViewGroup implements FormViewBehavior<DateValue> {
    /**
     * Text size and color strings, applied by resetLayout only in the basic and grid modes and
     * only when not empty.
     */
    private String textSize;
    private String textColor;
    private boolean require;
    private String hint;
    private String title;
    private DateUnit unit = DateUnit.Day;
    private List<CustomOption> customOptions;
    /**
     * Raw limit expressions such as "day(-3)"; minTime and maxTime hold their parsed results, or
     * null when parsing fails.
     */
    private String lowerLimit;
    private String upperLimit;
    private DateValue minTime;
    private DateValue maxTime;
    /**
     * Only the exact string "0" turns a flag click into a clear action while a value is set; null
     * or any other value keeps flag clicks opening the dialog.
     */
    private String hiddenClearBtn;

    /**
     * Layout mode passed to setMode and switched on in resetLayout; stays "plain" when the builder
     * gives none.
     */
    private String uiMode = "plain";
    private String format;
    /**
     * Despite its name this tracks the current value, not only the initial one, and decides
     * whether the delete icon is shown.
     */
    private DateValue defValue;


    /**
     * Optional source of the current time for limit parsing; without it the device clock is used.
     */
    private OnReqCurrTimeListener onReqCurrTimeListener;

    private ImageView frontFlagView;
    private ImageView backFlagView;

    private DatePickerTextView datePickerView;
    private OnDateSelectListener onDateselectListener;
    private ViewObservable viewObservable = null;

    public FormDatePickerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        TypedArray a = context.obtainStyledAttributes(attributeSet, R.styleable.FormDatePicker);
        title = a.getString(R.styleable.FormDatePicker_DateTitle);
        require = a.getBoolean(R.styleable.FormDatePicker_DateRequire, false);
        boolean readonly = a.getBoolean(R.styleable.FormDatePicker_DateReadonly, false);
        setReadOnly(readonly);
        hint = a.getString(R.styleable.FormDatePicker_DateHint);
        format = a.getString(R.styleable.FormDatePicker_DateFormat);

        if (!isInEditMode()) {
            // The unit is read from the raw attribute set by its plain name "DateUnit", and its
            // value is parsed as an integer, so a non-numeric value throws out of the constructor.
            // The layout editor skips this scan.
            int attributeCount = attributeSet.getAttributeCount();
            for (int i = 0; i < attributeCount; i++) {
                String attrubuteName = attributeSet.getAttributeName(i);
                String attrValue = attributeSet.getAttributeValue(i);
                if ("DateUnit".equals(attrubuteName) && attrValue != null) {
                    unit = DateUnit.matchAttrValue(Integer.valueOf(attrValue));
                }
            }
        }
        a.recycle();
        initView(false);
    }

    public FormDatePickerView(Context context, Builder builder) {
        // The ui mode goes to the base class here, while build copies it into the field afterwards
        // for resetLayout to read.
        super(context, builder.uiMode, 0);
        build(builder);
        initView(false);
    }

    private void build(Builder builder) {
        require = builder.require;
        setReadOnly(builder.readonly);
        title = builder.title;
        hint = builder.hint;
        unit = builder.unit;
        customOptions = builder.customOptions;
        lowerLimit = builder.lowerLimit;
        upperLimit = builder.upperLimit;
        format = builder.format;
        defValue = builder.defValue;
        hiddenClearBtn = builder.hiddenClearBtn;
        // A null builder mode keeps the value already in the field, which is "plain" for a new
        // view.
        if (builder.uiMode != null) uiMode = builder.uiMode;
        onReqCurrTimeListener = builder.onReqCurrTimeListener;
    }

    private void initView(boolean viewReuse) {
        // On reuse nothing below runs, so views, listeners and setters are left as they were.
        if (viewReuse)
            return;
        //初始化布局
        setMode(uiMode);

        //初始化视图
        datePickerView = findViewById(R.id.formview_datepicker_content);
        frontFlagView = findViewById(R.id.formview_datepicker_front);
        backFlagView = findViewById(R.id.formview_datepicker_back);

        frontFlagView.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                // Clearing needs all three conditions; otherwise the front flag acts as a second
                // way to open the picker dialog.
                boolean delButtonCondition = "0".equals(hiddenClearBtn);
                if (delButtonCondition && !isReadOnly() && defValue != null) {
                    // refresh with null sets defValue to null, empties the picker and re-runs
                    // setReadonly, so the icon switches back to the unit icon; the external
                    // listener then receives null as the selected date.
                    refresh(new FormViewData<DateValue>(null));
                    updateView();
                    if (onDateselectListener != null) {
                        onDateselectListener.onDateSelected(null);
                    }
                } else {
                    datePickerView.showDialog();
                }
            }
        });

        // Same handling for the back flag, which resetLayout shows in the card, plain and free
        // modes instead of the front flag.
        backFlagView.setOnClickListener(new OnSafeClickListener() {
            @Override
            public void onSafeClick(View v) {
                boolean delButtonCondition = "0".equals(hiddenClearBtn);
                if (delButtonCondition && !isReadOnly() && defValue != null) {
                    refresh(new FormViewData<DateValue>(null));
                    updateView();
                    if (onDateselectListener != null) {
                        onDateselectListener.onDateSelected(null);
                    }
                } else {
                    datePickerView.showDialog();
                }
            }
        });
        // Routes picker selections through the inner listener so defValue and the icons stay in
        // step with the picker.
        datePickerView.setOnDateSelectListener(innerMaxDateSelectListener);

        // These setters need the child views found above, so they must run after findViewById;
        // setReadonly also re-applies the hint and icons.
        setRequire(require);
        setReadonly(this.isReadOnly());
        setTitle(title);
        setHint(hint);
        setUnit(unit);
        setCustomOptions(customOptions);
        setLowerLimit(lowerLimit);
        setUpperLimit(upperLimit);
        setFormat(format);
        // Set last so the picker shows the value after unit, format and limits are in place.
        setDefValue(defValue);

        resetLayout();

    }

    /**
     * Picks one icon for both flags: readonly shows the unit icon in the readonly color and
     * disables clicks; editable shows the delete icon only when hiddenClearBtn is "0" and a value
     * exists, otherwise the unit icon.
     */
    public void updateView() {
        Bitmap icon;
        if (isReadOnly()) {
            // unit must be non-null before this runs. initView reaches it through setReadonly, so
            // the unit comes from the DateUnit XML attribute or from the builder, and is Day when
            // a layout omits the attribute.
            icon = DateUnit.getBitmapByUnit(getContext(), unit.value, ThemeColor.xpeReadonlyIconColor());
            updateViewClickStatus(false);
        } else {
            boolean delButtonCondition = "0".equals(hiddenClearBtn);
            if (delButtonCondition) {
                if (defValue == null) {
                    icon = DateUnit.getBitmapByUnit(getContext(), unit.value, ThemeColor.xpeClickableIconColor());
                } else {
                    icon = DateUnit.getBitmapByUnit(getContext(), "del", "", ThemeColor.xpeClickableIconColor());
                }
            } else {
                icon = DateUnit.getBitmapByUnit(getContext(), unit.value, ThemeColor.xpeClickableIconColor());
            }
            updateViewClickStatus(true);
        }
        frontFlagView.setImageBitmap(icon);
        backFlagView.setImageBitmap(icon);
    }

    private void setRequire(boolean require) {
        this.require = require;
        titleView.setRequire(require);
    }

    @Override
    public void setReadonly(boolean readonly) {
        setReadOnly(readonly);
        // The hint is re-applied because its text depends on the readonly state: empty when
        // readonly, the prompt otherwise.
        setHint(hint);
        datePickerView.setReadonly(readonly);
        updateView();
    }

    private void updateViewClickStatus(boolean clickable) {
        datePickerView.setClickable(clickable);
        frontFlagView.setClickable(clickable);
        backFlagView.setClickable(clickable);
    }

    public void setTitle(String title) {
        this.title = title;
        titleView.setTitle(title);
    }

    public void setHint(String hint) {
        this.hint = hint;
        if (isReadOnly()) {
            datePickerView.setHint("");
        } else {
            // An empty or null hint falls back to the translated default prompt.
            datePickerView.setHint(TextUtils.isEmpty(hint) ? MultiLanguageKt.translate("请选择") : hint);
        }
    }

    public void setUnit(DateUnit unit) {
        this.unit = unit;
        datePickerView.setUnit(unit);
    }


    public void setCustomOptions(List<CustomOption> options) {
        this.customOptions = options;
        datePickerView.setCustomOptions(options);
    }

    @Override
    public FormViewData<DateValue> getData() {
        // The picker's value is wrapped in a new FormViewData.
        DateValue value = datePickerView.getData().getValue();
        // Reads from the picker rather than defValue, so it reflects what the picker currently
        // holds.
        return new FormViewData<>(value);
    }

    @Override
    public void refresh(FormViewData<DateValue> formViewData) {
        // The stored value is replaced before anything else so that updateView, run through
        // setReadonly below, picks the right icon.
        defValue = formViewData.getValue();
        if (formViewData.getValue() != null) {
            DateValue dateValue = formViewData.getValue();
            datePickerView.refresh(new FormViewData<>(dateValue));
        } else {
            datePickerView.refresh(new FormViewData<DateValue>(null));
        }
        setReadonly(this.isReadOnly());
        // Notified because showing or clearing a value can change the view's height.
        if (viewObservable != null) {
            viewObservable.onViewHeightChange();
        }
    }

    public void setLowerLimit(String limit) {
        lowerLimit = limit;
        // When parsing yields null, nothing is passed to the picker for this limit.
        minTime = parseLimitTimeByUnit(lowerLimit);
        if (minTime != null) {
            setMinDate(new Date(minTime.getTime()));
        }
    }

    public void setUpperLimit(String limit) {
        upperLimit = limit;
        maxTime = parseLimitTimeByUnit(upperLimit);
        if (maxTime != null) {
            setMaxDate(new Date(maxTime.getTime()));
        }
    }

    /**
     * Limits parsed earlier keep the format they were created with; only later parsing uses the
     * new one.
     */
    public void setFormat(String format) {
        this.format = format;
        datePickerView.setShowFormat(format);
        datePickerView.setShowFormat(format);
    }

    public void setDefValue(DateValue defValue) {
        this.defValue = defValue;
        // A null value leaves the picker's shown value as it was; use refresh to clear it.
        if (defValue != null) {
            datePickerView.refresh(new FormViewData<>(defValue));
        }
    }

    public void setMaxDate(Date maxDate) {
        datePickerView.setMaxDate(maxDate);
    }

    public void setMinDate(Date minDate) {
        datePickerView.setMinDate(minDate);
    }

    public void setOnDateSelectListener(OnDateSelectListener selectListener) {
        this.onDateselectListener = selectListener;
    }

    public void setViewObservable(ViewObservable observable) {
        this.viewObservable = observable;
    }

    @Override
    protected View initContentView(Context context) {
        return LayoutInflater.from(context).inflate(R.layout.layout_datepicker_view, this, false);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // resetLayout runs on every layout pass, so alignment, padding and flag visibility are
        // re-applied each time.
        resetLayout();
    }

    private void resetLayout() {
        int padding = DisplayUtil.dp2px(10);
        // A mode not listed below leaves alignment, padding and flag visibility unchanged.
        switch (uiMode) {
            case "card":
            case "plain":
                setFlagVisibility(false);
                datePickerView.setTextAlignment(TEXT_ALIGNMENT_VIEW_END);
                datePickerView.setPadding(padding, 0, padding, 0);
                break;
            case "free":
                setFlagVisibility(false);
                datePickerView.setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
                datePickerView.setPadding(0, 0, padding, 0);
                break;
            case "compact":
                setFlagVisibility(true);
                datePickerView.setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
                datePickerView.setPadding(0, 0, 0, 0);
                break;
            case "basic":
            case "grid":
                setFlagVisibility(true);
                if (!TextUtils.isEmpty(textSize)) {
                    datePickerView.setTextSize(SafeParser.safeToFloat(textSize));
                }
                if (!TextUtils.isEmpty(textColor)) {
                    // A color string that fails to parse is caught and printed, leaving the
                    // current text color.
                    try {
                        datePickerView.setTextColor(ColorUtil.parseColor(textColor));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                datePickerView.setTextAlignment(TEXT_ALIGNMENT_TEXT_START);
                // A small negative left padding of two pixels in these two modes.
                datePickerView.setPadding(-2, 0, 0, 0);
                break;
        }

    }

    /**
     * true shows the front flag and hides the back one; false does the reverse, so exactly one
     * flag is visible.
     */
    private void setFlagVisibility(boolean visibility) {
        frontFlagView.setVisibility(visibility ? VISIBLE : GONE);
        backFlagView.setVisibility(visibility ? GONE : VISIBLE);
    }


    /**
     * 去掉时间单位, 例如 : second(30) 返回 "30"
     */
    public String parseLimitTime(String originTime) {
        // Null or empty input returns null.
        if (TextUtils.isEmpty(originTime)) {
            return null;
        }
        try {
            //去除空格
            String time = originTime.replaceAll(" ", "");
            if (time.startsWith("year(")) {
                time = time.substring("year(".length(), time.length() - 1);
            } else if (time.startsWith("month(")) {
                time = time.substring("month(".length(), time.length() - 1);
            } else if (time.startsWith("day(")) {
                time = time.substring("day(".length(), time.length() - 1);
            } else if (time.startsWith("hour(")) {
                time = time.substring("hour(".length(), time.length() - 1);
            } else if (time.startsWith("minute(")) {
                time = time.substring("minute(".length(), time.length() - 1);
            } else if (time.startsWith("second(")) {
                time = time.substring("second(".length(), time.length() - 1);
            }
            // When no known prefix matches, the space-free string is returned unchanged.
            return time;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same stripping as parseLimitTime, then turns the number into a timestamp offset from now in
     * the matched unit. For example "day(-3)" gives step -3 with the Day unit value. Null or empty
     * input, or any exception, gives null.
     */
    public DateValue parseLimitTimeByUnit(String originTime) {
        if (TextUtils.isEmpty(originTime)) {
            return null;
        }
        try {
            //去除空格
            String time = originTime.replaceAll(" ", "");
            String type = null;
            if (time.startsWith("year(")) {
                time = time.substring("year(".length(), time.length() - 1);
                type = DateUnit.Year.value;
            } else if (time.startsWith("month(")) {
                time = time.substring("month(".length(), time.length() - 1);
                type = DateUnit.Month.value;
            } else if (time.startsWith("day(")) {
                time = time.substring("day(".length(), time.length() - 1);
                type = DateUnit.Day.value;
            } else if (time.startsWith("hour(")) {
                time = time.substring("hour(".length(), time.length() - 1);
                type = DateUnit.Hour.value;
            } else if (time.startsWith("minute(")) {
                time = time.substring("minute(".length(), time.length() - 1);
                type = DateUnit.Minute.value;
            } else if (time.startsWith("second(")) {
                time = time.substring("second(".length(), time.length() - 1);
                type = DateUnit.Second.value;
            }
            // A non-numeric inner text throws NumberFormatException, caught below, so the method
            // returns null. Without a known prefix, type stays null and a bare integer is passed
            // on with a null unit.
            int step = Integer.valueOf(time);
            long curTime;
            if (onReqCurrTimeListener != null) {
                curTime = onReqCurrTimeListener.getTrueTime();
            } else {
                curTime = System.currentTimeMillis();
            }
            // The offset arithmetic for each unit is done by DateUtil from the chosen current
            // time.
            long limitTime = DateUtil.getTimeStampWithCurTime(curTime, type, step);
            DateValue value = new DateValue(limitTime);
            // Uses the format field as it stands at call time.
            value.setFormat(format);
            return value;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void setRequired(boolean required) {
        setRequire(required);
    }

    @Override
    public void refreshViewAfterValidate(boolean validate, String descripe) {
        //显示或隐藏错误信息
        errorTextView.setVisibility(validate ? GONE : VISIBLE);
        errorTextView.setText(descripe);
        errorLineView.setVisibility(validate ? GONE : VISIBLE);
        if (viewObservable != null) {
            viewObservable.onViewHeightChange();
        }
    }

    @Override
    public View getView() {
        return this;
    }

    /**
     * Bridges picker selections to this view: it notifies the observable and the external
     * listener, then stores the date as the current value.
     */
    OnDateSelectListener innerMaxDateSelectListener = new OnDateSelectListener() {

        @Override
        public boolean onDateSelected(int index, DateValue value) {
            // The indexed callback is not handled here and always returns false.
            return false;
        }

        @Override
        public void onDateSelected(Date date) {
            if (viewObservable != null) {
                viewObservable.onViewDataChange(new FormViewData<Object>(date));
            }
            if (onDateselectListener != null) {
                // The external listener runs before defValue is updated, so during that call
                // getData still reads the picker, not defValue.
                onDateselectListener.onDateSelected(date);
            }
            // Storing the value lets updateView show the delete icon when hiddenClearBtn is "0".
            defValue = new DateValue(date);
            updateView();
        }
    };

    /**
     * Collects settings for create or viewReuse; build copies them into the view, with uiMode
     * copied only when non-null.
     */
    public static class Builder {
        private String textSize;
        private String textColor;
        //基础字段
        private Context context;
        public boolean require;
        public boolean readonly;
        private String uiMode;
        public String title;
        public String hint;
        public DateUnit unit;
        public List<CustomOption> customOptions;
        //高级字段
        public String format;
        public String lowerLimit;
        public String upperLimit;
        public String hiddenClearBtn;
        public DateValue defValue;
        //时间修正
        private OnReqCurrTimeListener onReqCurrTimeListener;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }


        public Builder setRequire(boolean require) {
            this.require = require;
            return this;
        }

        public Builder setUiMode(String uiMode) {
            this.uiMode = uiMode;
            return this;
        }

        public Builder setTextSize(String textSize) {
            this.textSize = textSize;
            return this;
        }

        public Builder setTextColor(String textColor) {
            this.textColor = textColor;
            return this;
        }

        public Builder setReadonly(boolean readonly) {
            this.readonly = readonly;
            return this;
        }

        public Builder setHiddenClearBtn(String clearBtn) {
            this.hiddenClearBtn = clearBtn;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public Builder setUnit(DateUnit unit) {
            this.unit = unit;
            return this;
        }

        public Builder setCustomOptions(List<CustomOption> customOptions) {
            this.customOptions = customOptions;
            return this;
        }

        public Builder setFormat(String format) {
            this.format = format;
            return this;
        }

        public Builder setDefValue(DateValue defValue) {
            this.defValue = defValue;
            return this;
        }

        public Builder setLowerLimit(String lowerLimit) {
            this.lowerLimit = lowerLimit;
            return this;
        }

        public Builder setUpperLimit(String upperLimit) {
            this.upperLimit = upperLimit;
            return this;
        }

        public Builder setOnReqCurrTimeListener(OnReqCurrTimeListener listener) {
            this.onReqCurrTimeListener = listener;
            return this;
        }

        public FormDatePickerView create() {
            // The context must be set beforehand, since it is passed straight to the constructor.
            return new FormDatePickerView(context, this);
        }

        public FormDatePickerView viewReuse(FormDatePickerView dateView) {
            if (dateView != null) {
                dateView.build(this);
                // initView(true) returns at once, so this call only copies builder fields into the
                // given view; nothing is re-applied to its child views here. A null view is
                // returned as null.
                dateView.initView(true);
            }
            return dateView;
        }
    }
}
