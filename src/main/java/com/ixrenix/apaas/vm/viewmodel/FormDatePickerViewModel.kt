/*
 * Backs a form date-picker control: it reads a FormDatePickerBean into bounds, format and a
 * selected DateValue, builds or reuses a FormDatePickerView, and keeps that view in step with
 * selectValue. setModel must run first, because initView and viewDidLoad read the fields it fills,
 * and ctrlConstraintCheck compares against the minTime and maxTime it parses. Values come in
 * through updateValue, emptyValue or the view's date-select listener. Each path rewrites
 * selectValue, and updateView or the listener then pushes the change back to the view. fetchValue
 * reads selectValue out as a formatted string or as a single year, month or day part.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.text.TextUtils
import android.view.ViewGroup
import com.google.android.flexbox.FlexboxLayout
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.view.ValidateResult
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckOccasion
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.js.logicexpression.LogicExpressionParser
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.isEmptyStr
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.model.widget.FormDatePickerBean
import com.ixrenix.apaas.vm.protocol.FilterContentCtrl
import com.ixrenix.apaas.vm.protocol.FilterItemType
import com.ixrenix.apaas.widget.bean.CustomOption
import com.ixrenix.apaas.widget.view.date.DateUnit
import com.ixrenix.apaas.widget.view.date.DateUtil
import com.ixrenix.apaas.widget.view.date.DateValue
import com.ixrenix.apaas.widget.view.date.FormDatePickerView
import com.ixrenix.apaas.widget.view.date.OnDateSelectListener
import com.ixrenix.apaas.widget.view.date.OnReqCurrTimeListener
import java.util.Date

class FormDatePickerViewModel : FormControlViewModel(), SimpleValueProtocol, ConstraintCheckProtocol, FilterContentCtrl {
    /**
     * Raw fallback bounds from the bean; they are used only when lowerLimit or upperLimit is
     * empty.
     */
    var min: String? = null
    var max: String? = null
    /**
     * Parsed forms of upperLimit and lowerLimit that ctrlConstraintCheck compares against; null
     * means that side has no bound.
     */
    private var maxTime: DateValue? = null
    private var minTime: DateValue? = null
    var lowerLimit: String? = null
    var upperLimit: String? = null
    var unit: String? = null
    /**
     * The current selection; null means no date is chosen, and the required check and updateView
     * both treat it that way.
     */
    private var selectValue: DateValue? = null
    var format: String? = null
    private var hiddenClearBtn: String? = null
    var customOptions: List<CustomOption> = ArrayList()
    var mTextColor: String? = null
        set(value) {
            field = value
        }
    var fontsize: String? = null
        set(value) {
            field = value
        }
    override var filterItemType = FilterItemType.MIN_LARGE


    override fun clone(): Any {
        return super.clone()
    }

    /**
     * The cast fails for any ControlBean that is not a FormDatePickerBean.
     */
    override fun setModel(model: ControlBean) {
        super.setModel(model)
        val bean = model as FormDatePickerBean
        min = bean.min
        max = bean.max
        lowerLimit = bean.lowerLimit
        upperLimit = bean.upperLimit
        unit = bean.unit
        // An empty bean format falls back to the default pattern for the unit, so later
        // DateValue.setFormat calls always receive a unit-specific pattern.
        format = if (TextUtils.isEmpty(bean.format))
            DateUnit.getFormat(unit)
        else
            bean.format
        customOptions = bean.customOptions

        mTextColor = bean.textColor
        fontsize = bean.fontSize
        hiddenClearBtn = bean.hiddenClearBtn

        // The default value is evaluated as a logic expression; a null result leaves the picker
        // empty instead of building a DateValue from null.
        if (getParseExpression(bean.value) == null) {
            selectValue = null
        } else {
            selectValue = DateValue(getParseExpression(bean.value)).setFormat(format)
        }


        // Picks each bound in priority order: the limit, then min or max, then "". For example,
        // lowerLimit "" with min "x" gives "x", and both empty give "".
        var tempLower: String? = ""
        var tempUpper: String? = ""

        if (TextUtils.isEmpty(lowerLimit)) {
            if (!TextUtils.isEmpty(min)) {
                tempLower = min
            }
        } else {
            tempLower = lowerLimit
        }

        lowerLimit = tempLower

        if (TextUtils.isEmpty(upperLimit)) {
            if (!TextUtils.isEmpty(max)) {
                tempUpper = max
            }
        } else {
            tempUpper = upperLimit
        }

        upperLimit = tempUpper


        // Bounds go through the same expression evaluation as the value, so a limit that evaluates
        // to null disables that side of the range check.
        if (getParseExpression(lowerLimit) == null) {
            minTime = null
        } else {
            minTime = DateValue(getParseExpression(lowerLimit)).setFormat(format)
        }

        if (getParseExpression(upperLimit) == null) {
            maxTime =null
        } else {
            maxTime = DateValue(getParseExpression(upperLimit)).setFormat(format)
        }

    }

    /**
     * Builds a fresh view without a default value, listener or observable; viewDidLoad attaches
     * those afterwards.
     */
    override fun initView(context: Context): FormViewBehavior<*> {

        val builder = FormDatePickerView.Builder()
                .setContext(context)
                .setHint(placeholder)
                .setUnit(DateUnit.match(unit))
                .setCustomOptions(customOptions)
                .setRequire(isRequired)
                .setTitle(title)
                .setLowerLimit(lowerLimit)
                .setUpperLimit(upperLimit)
                .setHiddenClearBtn(hiddenClearBtn)
                .setFormat(if (TextUtils.isEmpty(format))"" else format)
                .setReadonly(isReadonly)
                .setUiMode(mode)
                .setTextSize(fontsize)
                .setTextColor(mTextColor)
                .setOnReqCurrTimeListener(onReqCurrTimeListener)
        val view = builder
                .create()

        return view
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>) {
        // An empty hiddenClearBtn is stored as "0" before the view is configured.
        hiddenClearBtn = if (TextUtils.isEmpty(hiddenClearBtn)) "0" else hiddenClearBtn
        // Passing the existing FormDatePickerView to viewReuse reconfigures that instance; any
        // other behavior type passes null.
        val view = FormDatePickerView.Builder()
                .setHint(placeholder)
                .setUnit(DateUnit.match(unit))
                .setCustomOptions(customOptions)
                .setRequire(isRequired)
                .setTitle(title)
                .setLowerLimit(lowerLimit)
                .setUpperLimit(upperLimit)
                .setHiddenClearBtn(hiddenClearBtn)
                .setFormat(if (TextUtils.isEmpty(format))"" else format)
                .setReadonly(isReadonly)
                .setDefValue(selectValue)
                .setUiMode(mode)
                .setTextSize(fontsize)
                .setTextColor(mTextColor)
                .setOnReqCurrTimeListener(onReqCurrTimeListener)
                .viewReuse(
                        if (formViewBehavior is FormDatePickerView)
                            formViewBehavior
                        else
                            null
                )

        // The listener and observable are attached before updateView, so the first refresh goes to
        // a fully wired view.
        view.setOnDateSelectListener(onInsideDateSelectListener)
        view.setViewObservable(this)

        updateView()
    }

    override fun getFlexParams(): FlexboxLayout.LayoutParams {
        var params = super.getFlexParams()
        // In "basic" mode the control sizes to its content instead of using the parent's flex
        // size.
        if ("basic" == mode) {
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
        return params
    }


    /**
     * Strips a "le:" prefix, finds the unit whose value starts the text, removes it and the
     * parentheses, and keeps the part before the first comma as an offset from the current true
     * time. A unit value followed by "(2,x)" yields offset 2. Blank input returns null, and a
     * non-integer offset is caught and also returns null.
     */
    private fun parseTimeStamp(time: String?, format: String?): DateValue? {
        if (time.isNullOrBlank()) {
            return null
        }
        try {
            var dateUnit: String = DateUnit.Day.value
            val timestamp = time.replace("le:", "")

            // Day is the default when no unit prefix matches, and the first matching branch wins.
            when {
                timestamp.startsWith(DateUnit.Year.value) -> dateUnit = DateUnit.Year.value
                timestamp.startsWith(DateUnit.Month.value) -> dateUnit = DateUnit.Month.value
                timestamp.startsWith(DateUnit.Day.value) -> dateUnit = DateUnit.Day.value
                timestamp.startsWith(DateUnit.Hour.value) -> dateUnit = DateUnit.Hour.value
                timestamp.startsWith(DateUnit.Minute.value) -> dateUnit = DateUnit.Minute.value
                timestamp.startsWith(DateUnit.Second.value) -> dateUnit = DateUnit.Second.value
                timestamp.startsWith(DateUnit.Week.value) -> dateUnit = DateUnit.Week.value
            }

            val timeNumber = timestamp
                    .replace(dateUnit, "")
                    .replace("(", "")
                    .replace(")", "")
                    .split(",")[0]
            val current = timeNumber.toInt()
            val dateValue = getDateValue(dateUnit, current, format)
            // Returns a new DateValue built from the calendar alone, without calling setFormat on
            // it.
            return DateValue(dateValue.calendar)
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Shifts the true time by index units and wraps the resulting timestamp, formatted with the
     * given pattern.
     */
    private fun getDateValue(valueUnit: String, index: Int, format: String?): DateValue {
        val datetime = DateUtil.getTimeStampWithCurTime(TrueTimeService.getTime(), valueUnit, index)
        val value = DateValue(datetime)
        value.setFormat(format)
        return value
    }

    /**
     * A null value is ignored, with no change and no refresh; anything else is converted with
     * toString and then refreshed.
     */
    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        if (value == null) return
        updateValue(value.toString())
        updateView()
    }

    override fun emptyValue() {
        // This clears the selected value, so the field is left empty.
        selectValue = null
        updateView()
    }

    /**
     * An empty string clears the selection, so "" and null from callers both end up as no date.
     */
    private fun updateValue(value: String?) {
        selectValue = if (TextUtils.isEmpty(value)) null else DateValue(value)
    }

    private fun updateView() {
        // Does nothing until a behavior is attached; the view receives the value wrapped in
        // FormViewData.
        behavior?.refresh(FormViewData(selectValue))
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        // The let is not a safe call: a null propertyMixture gives a null component, which becomes
        // "" and returns the whole formatted value.
        return propertyMixture?.component.let { fetchValue(it ?: "") }
    }

    /**
     * Returns "" when nothing is selected, and also when the component lookup returns null.
     */
    private fun fetchValue(component: String): String {
        selectValue?.let {
            getValueWithComponent(component, it)?.let {
                return it
            }
        }
        return ""
    }

    private val onInsideDateSelectListener = object : OnDateSelectListener {
        // The order matters: valueWillChange runs before the state changes, validation runs on the
        // new value, and valueDidChange fires after the check result is shown.
        override fun onDateSelected(value: Date?) {
            valueWillChange()
            if (value == null) {
                selectValue = null
            } else {
                // The Date is stored through its epoch-millisecond string, so it takes the same
                // path as updateValue.
                updateValue(value.time.toString())
            }
            val result = ctrlConstraintCheck(null)
            setCheckResult(result.isTrue, result.message)
            valueDidChange(true)
        }

        // Returns false for index-based selections and leaves selectValue untouched.
        override fun onDateSelected(index: Int, value: DateValue): Boolean {
            return false
        }
    }

    // Supplies the picker with the server-synchronised current time
    private val onReqCurrTimeListener: OnReqCurrTimeListener = object : OnReqCurrTimeListener {
        override fun getTrueTime(): Long {
            return TrueTimeService.getTime()
        }
    }

    /**
     * The component parts are cut from fixed positions in the formatted text, which assumes a
     * yyyy-MM-dd style layout: the year is 0..4, the month 5..7 and the day 8..10. A leading zero
     * is dropped, so a month of "03" returns "3". A format that yields shorter text throws
     * StringIndexOutOfBounds.
     */
    private fun getValueWithComponent(component: String?, dateValue: DateValue?): String? {
        dateValue?.let {
            if (TextUtils.isEmpty(component))
                return dateValue.setFormat(this.format).get()
            val text = dateValue.setFormat(this.format).text
            return when (component) {
                "year" -> {
                    text.substring(0, 4)
                }
                "month" -> {
                    val month = text.substring(5, 7)
                    if (month.startsWith("0")) {
                        month.substring(1, month.length)
                    } else {
                        month
                    }
                }
                "day" -> {
                    val day = text.substring(8, 10)
                    if (day.startsWith("0")) {
                        day.substring(1, day.length)
                    } else {
                        day
                    }
                }
                "text" -> dateValue.setFormat(this.format).text
                else -> dateValue.setFormat(this.format).get()
            }
        }
        // Reached only when dateValue is null.
        return ""
    }

    /**
     * Validation for this control is tied to value changes.
     */
    override fun constraintCheckOccasion() = ConstraintCheckOccasion.VALUE_CHANGE

    /**
     * The checks run in a fixed order: required first, then the lower bound, then the upper bound.
     * The first failure is returned, and an empty selection on a non-required field passes.
     */
    override fun ctrlConstraintCheck(context: GetterMixture?): ValidateResult {
        val illegalMessage: String

        if (isRequired && selectValue == null) {
            illegalMessage = "$title${translate("不能为空")}"
            return ValidateResult(false, illegalMessage)
        }

        // The lower-bound check runs only when minTime and selectValue are both non-null and
        // non-empty.
        val minTimeComparable = arrayOf(minTime, selectValue, selectValue).all { it != null && !it.isEmptyStr() }

        // A value equal to minTime passes even if before reports true, so the bound is inclusive.
        if (minTimeComparable && selectValue!!.before(minTime) && !selectValue!!.equalsDateValue(minTime)) {
            illegalMessage = "${translate("所选日期不能小于")}${minTime!!.text}"
            return ValidateResult(false, illegalMessage)
        }

        val maxTimeComparable = arrayOf(maxTime, selectValue, selectValue).all { it != null && !it.isEmptyStr() }
        // Mirrors the lower check: the value fails only when maxTime is before it and the two are
        // not equal.
        if (maxTimeComparable && maxTime!!.before(selectValue) && !selectValue!!.equalsDateValue(maxTime)) {
            illegalMessage = "${translate("所选日期不能大于")}${maxTime!!.text}"
            return ValidateResult(false, illegalMessage)
        }
        return ValidateResult(true, "")
    }

    /**
     * Without an attached behavior the result is dropped. Otherwise the view shows it, and
     * markYogaDirty is then called.
     */
    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        behavior?.let {
            it.refreshViewAfterValidate(isLegal, msg)
            markYogaDirty()
        }
    }

    override fun setProperty(key: String?, value: String?) {
        super.setProperty(key, value)
        // The base class handles every key, and "titlecolor" is also forwarded to the view.
        if (key == "titlecolor") {
            setTitlecolor(value)
        }
    }

    private fun setTitlecolor(titlecolor: String?) {
        // Only a FormDatePickerView supports setTitlecolor, so any other behavior leaves the title
        // colour unchanged.
        if (behavior is FormDatePickerView) {
            (behavior as FormDatePickerView).setTitlecolor(titlecolor)
        }
    }

    // Parses relative limits such as "day(-3)" into a time offset from now
    private fun parseLimitTime(time: String?): DateValue? {
        // Returns null for empty input, and any exception during parsing also gives null.
        if (TextUtils.isEmpty(time)) {
            return null
        }
        try {
            var dateUnit: String? = null
            // Spaces are removed first, so "day( -3 )" becomes "day(-3)". Each branch then drops
            // the prefix and the last character, leaving "-3" with the Day unit.
            var trueTime = time!!.replace(" ".toRegex(), "")

            when {
                trueTime.startsWith("year(") -> {
                    trueTime = trueTime.substring(5, trueTime.length - 1)
                    dateUnit = DateUnit.Year.value
                }
                trueTime.startsWith("month(") -> {
                    trueTime = trueTime.substring(6, trueTime.length - 1)
                    dateUnit = DateUnit.Month.value
                }
                trueTime.startsWith("day(") -> {
                    trueTime = trueTime.substring(4, trueTime.length - 1)
                    dateUnit = DateUnit.Day.value
                }
                trueTime.startsWith("hour(") -> {
                    trueTime = trueTime.substring(5, trueTime.length - 1)
                    dateUnit = DateUnit.Hour.value
                }
                trueTime.startsWith("minute(") -> {
                    trueTime = trueTime.substring(7, trueTime.length - 1)
                    dateUnit = DateUnit.Minute.value
                }
                trueTime.startsWith("second(") -> {
                    trueTime = trueTime.substring(7, trueTime.length - 1)
                    dateUnit = DateUnit.Second.value
                }
                trueTime.startsWith("week(") -> {
                    trueTime = trueTime.substring(5, trueTime.length - 1)
                    dateUnit = DateUnit.Week.value
                }
            }

            // When no prefix matches, dateUnit stays null and the whole string is passed to
            // safeToInt.
            val current = SafeParser.safeToInt(trueTime)

            val dateTimeStr = DateUtil.getTimeStampWithCurTime(
                    TrueTimeService.getTime(),
                    dateUnit,
                    current
            )

            val value = DateValue(dateTimeStr)
            // Uses the control's own format field, unlike parseTimeStamp, which takes a format
            // parameter.
            value.setFormat(format)
            return value
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }

    /**
     * Wraps LogicExpressionParser so setModel can evaluate the value and both limits the same way.
     */
    private fun getParseExpression(str: String?): String? {
        val parserExpression = LogicExpressionParser.parseAndValuateExpression(str)
        return parserExpression
    }
}
