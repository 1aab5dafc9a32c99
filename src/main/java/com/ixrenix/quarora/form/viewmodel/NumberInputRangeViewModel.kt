/*
 * Backs a form control that holds a numeric range as max and min text, with optional lower and
 * upper limits and a unit, shown either as a slider (displayStyle "calliper") or as two input
 * boxes. setModel copies the limits and unit from the bean, initView picks the view, and
 * viewDidLoad configures that view and wires one listener that writes maxValue or minValue between
 * valueWillChange and valueDidChange. Outside reads and writes go through fetchValue and
 * updateValue, keyed by component name. When no component is given, the whole value travels as a
 * JSON object with "max" and "min". ctrlConstraintCheck validates on value change, and the private
 * setters keep the fields and the current view in step.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.text.InputFilter
import android.text.Spanned
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.util.JsonUtil
import com.ixrenix.apaas.base.component.view.OnValueChangeListener
import com.ixrenix.apaas.base.component.view.ValidateResult
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckOccasion
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.protocol.FilterContentCtrl
import com.ixrenix.apaas.vm.protocol.FilterItemType
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.apaas.vm.viewmodel.FormFilterViewModel
import com.ixrenix.quarora.form.model.NumberInputRangeBean
import com.ixrenix.quarora.widget.form.NumberInputRangeCalliperView
import com.ixrenix.quarora.widget.form.NumberInputRangeInputView
import java.math.BigDecimal

/**
 * 数字区间
 */
class NumberInputRangeViewModel: FormControlViewModel(), SimpleValueProtocol, ConstraintCheckProtocol, FilterContentCtrl {

    /**
     * Holds the current range ends as raw text; null means never set, while an empty string means
     * cleared by a view or by a null JSON update.
     */
    private var maxValue: String? = null
    private var minValue: String? = null
    private var upperLimit: String? = null
    private var lowerLimit: String? = null
    private var unit: String? = null

    /**
     * Casts the model on every access, so it only works once setModel has received a
     * NumberInputRangeBean.
     */
    private val bean get() = model as NumberInputRangeBean

    override var filterItemType: FilterItemType = FilterItemType.MIN_LESS_THAN_SCREEN

    @Suppress("PLATFORM_CLASS_MAPPED_TO_KOTLIN")
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * Limits and unit are copied into fields so later setProperty or updateValue calls can
     * override them without touching the bean; maxValue and minValue are not taken from the model
     * here.
     */
    override fun setModel(model: ControlBean) {
        super.setModel(model)
        (model as NumberInputRangeBean).apply {
            this@NumberInputRangeViewModel.upperLimit = this.upperLimit
            this@NumberInputRangeViewModel.lowerLimit = this.lowerLimit
            this@NumberInputRangeViewModel.unit = this.unit
        }
    }

    /**
     * UI 初始化
     */
    override fun initView(context: Context): FormViewBehavior<*>? {
        // Any displayStyle other than exactly "calliper", null included, gets the input-box view.
        return if (bean.displayStyle == "calliper") {
            NumberInputRangeCalliperView(context, mode)
        } else {
            NumberInputRangeInputView(context, mode)
        }
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>) {
        // Both views share this listener; key "max" routes to maxValue and any other key, null
        // included, routes to minValue, while a null value is stored as an empty string.
        val listener = OnValueChangeListener { value, key ->
            valueWillChange()
            val text = value?.toString() ?: ""
            if ("max" == key) {
                maxValue = text
            } else {
                minValue = text
            }
            valueDidChange()
        }
        if (formViewBehavior is NumberInputRangeCalliperView) { //滑动尺-滑块
            formViewBehavior.run {
                setRequire(isRequired)
                setTitle(title)
                setReadonly(isReadonly)
                setBackgroundColor(ColorUtil.parseColor(backGroundColor, -1))
                setUnit(unit ?: "")
                setLowerLimit(lowerLimit ?: "")
                setUpperLimit(upperLimit ?: "")
                val decimalDigitsTemp = bean.decimalDigits
                // Blank or "0" gives zero decimals; any other text goes through
                // SafeParser.safeToInt.
                val decimalDigits =
                    if (decimalDigitsTemp.isNullOrBlank() || decimalDigitsTemp == "0") {
                        0
                    } else {
                        SafeParser.safeToInt(decimalDigitsTemp)
                    }
                setDecimalDigits(decimalDigits)
                setViewObservable(this@NumberInputRangeViewModel)
                setOnValueChangeListener(listener)
                setText(maxValue, minValue)
            }
        } else if (formViewBehavior is NumberInputRangeInputView) { //输入框

            // The input view filters keystrokes through InputFilterDecimal, built from the bean's
            // digit count and minus flag.
            val filterList = ArrayList<InputFilter>()
            filterList.add(InputFilterDecimal(bean.decimalDigits, bean.minus))

            formViewBehavior.run {
                setRequire(isRequired)
                setTitle(title)
                setBackgroundColor(ColorUtil.parseColor(backGroundColor, -1))
                setReadonly(isReadonly)
                setHint(if (placeholder.isNullOrEmpty()) "请输入".translate() else placeholder)
                setMaxLength(DefaultValue_MaxLength)
                // Here an unparsable digit count falls back to MAX_VALUE (no limit), while the
                // slider branch above maps a blank count to 0.
                setDecimalDigits(SafeParser.safeToInt(bean.decimalDigits, MAX_VALUE))
                setMinus(bean.minus)
                setThousandsSeparators(bean.thousandsSeparators)
                setLowerLimit(lowerLimit ?: "")
                setUpperLimit(upperLimit ?: "")
                setUnit(unit ?: "")
                setFilters(filterList)
                setViewObservable(this@NumberInputRangeViewModel)
                setOnValueChangeListener(listener)
                setText(maxValue, minValue)
            }
        }
    }

    /**
     * A null mixture or component becomes "", which updateView treats as a whole-value JSON
     * update.
     */
    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        val component = propertyMixture?.component ?: ""
        val v = value?.toString() ?: ""
        updateView(component, v)
    }

    /**
     * Same rule as updateValue: with no component, packUpValue returns the combined JSON.
     */
    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        val component = propertyMixture?.component ?: ""
        return packUpValue(component)
    }

    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        behavior?.refreshViewAfterValidate(isLegal, msg ?: "")
    }

    override fun constraintCheckOccasion(): ConstraintCheckOccasion {
        return ConstraintCheckOccasion.VALUE_CHANGE
    }

    /**
     * The input view first runs the default check, then requires both ends when the control is
     * required. The slider view fills missing ends from the limits. Both then share the range
     * checks below.
     */
    override fun ctrlConstraintCheck(context: GetterMixture?): ValidateResult {
        behavior?.let {
            if (it is NumberInputRangeInputView) {
                val ctrlCheckResult = defaultCtrlConstraintCheck(context)
                if (ctrlCheckResult.isTrue.not()) return ctrlCheckResult
                if (isRequiredControl) { //若必填 任一输入框没有数据时返回false
                    if (maxValue.isNullOrEmpty() || minValue.isNullOrEmpty()) {
                        return ValidateResult(false, "${title}" + "是必填项".translate())
                    }
                }
            } else if (it is NumberInputRangeCalliperView) { //滑动尺选择器
                // Side effect: the slider's untouched ends take the limit values, so a later
                // fetchValue also returns them. This only happens when both limits are non-blank.
                if (!lowerLimit.isNullOrBlank() && !upperLimit.isNullOrBlank()) {
                    maxValue = maxValue ?: upperLimit
                    minValue = minValue ?: lowerLimit
                }
            }
        }

        val maxD = SafeParser.safeToDouble(maxValue)
        val minD = SafeParser.safeToDouble(minValue)
        // A value that parses to 0.0 skips checkInputText. For example, with lowerLimit "5" and
        // min "0", c2 is true, but the lower-limit check further down still rejects it.
        val c1 =
            if (maxD == 0.0) {
                true
            } else {
                checkInputText(maxValue)
            }
        val c2 =
            if (minD == 0.0) {
                true
            } else {
                checkInputText(minValue)
            }
        //校验是否符合限制范围
        if (!c1 || !c2) {
            return ValidateResult(false, generateErrorMsg())
        }
        // A max of 0.0 is exempt from the ordering check, so max "0" with min "3" passes here.
        if (maxD < minD && maxD != 0.0) {
            return ValidateResult(false, "最大值不应该小于最小值")
        }
        // These double comparisons are made only when both the limit and the value are non-empty,
        // and they catch the zero values that skipped checkInputText.
        if (!upperLimit.isNullOrEmpty() && !maxValue.isNullOrEmpty() && maxD > SafeParser.safeToDouble(upperLimit)) {
            return ValidateResult(false, "最大值不应该大于上限值")
        }
        if (!lowerLimit.isNullOrEmpty() && !minValue.isNullOrEmpty() && minD < SafeParser.safeToDouble(lowerLimit)) {
            return ValidateResult(false, "最小值不应该小于下限值")
        }
        return ValidateResult.right()
    }

    /**
     * Compares the value against the limits with BigDecimal. If parsing throws, the exception is
     * printed and c1 and c2 keep whatever they had, so "abc" with any limits returns true.
     */
    private fun checkInputText(inputStr: String?): Boolean {
        var c1 = true
        var c2 = true
        var variable = BigDecimal(0)
        try {
            if (inputStr.isNullOrEmpty()) {
                variable = BigDecimal(0)
            } else {
                variable = BigDecimal(inputStr)
            }
            c1 = if (lowerLimit.isNullOrEmpty()) {
                true
            } else {
                BigDecimal(lowerLimit!!) <= variable
            }
            c2 = if (upperLimit.isNullOrEmpty()) {
                true
            } else {
                BigDecimal(upperLimit!!) >= variable
            }
            // A minus flag of "0" means non-negative, so any "-" in the text fails regardless of
            // the limit results.
            if (null != bean.minus && "0" == bean.minus) {    //非负
                if (inputStr != null && inputStr.contains("-")) {
                    return false
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return c1 && c2
    }

    /**
     * Builds the message from translated pieces: the prefix, an optional non-negative note, the
     * min and max limits, then a digits suffix. For example, digits "2" yields the suffix with
     * "\(var)" replaced by "2".
     */
    private fun generateErrorMsg(): String {
        val msg = StringBuilder("要求输入".translate())
        if (bean.minus != null) if (bean.minus == "0") {
            msg.append("非负".translate())
        }
        if (lowerLimit.isNullOrEmpty().not()) {
            msg.append("最小值为".translate())
            msg.append(lowerLimit)
        }
        if (upperLimit.isNullOrEmpty().not()) {
            msg.append("最大值为".translate())
            msg.append(upperLimit)
        }
        // Blank, unparsable, 0 or MAX_VALUE digit counts all produce the integer suffix.
        val decimalDigits = bean.decimalDigits.let {
            if (it.isNullOrBlank()) {
                MAX_VALUE
            } else {
                SafeParser.safeToInt(it, MAX_VALUE)
            }
        }
        msg.append(
            when (decimalDigits) {
                0 -> "的整数".translate()
                MAX_VALUE -> "的整数".translate()
                else -> "的\\(var)位小数".translate().replace("\\(var)", decimalDigits.toString())
            }
        )
        return msg.toString()
    }

    companion object {
        /**
         * Char.MAX_VALUE.code (65535) serves as the "no decimal-digit limit" value throughout.
         */
        private const val MAX_VALUE = Char.MAX_VALUE.code
        private const val DefaultValue_MaxLength = 100
    }

    /**
     * As an Android InputFilter, returning "" drops the typed text, other text replaces it, and
     * returning source keeps it. The minus default is overwritten in init by the argument, even
     * when that argument is null.
     */
    inner class InputFilterDecimal(
        decimalDigits: String?,
        minus: String?
    ) : InputFilter {
        private var mDecimalDigits = MAX_VALUE
        private var minus: String? = "1"

        init {
            mDecimalDigits = SafeParser.safeToInt(decimalDigits, MAX_VALUE)
            this.minus = minus
        }

        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            // Source is trimmed of whitespace and control characters before comparing, so " ."
            // counts as a dot.
            val isDot = source.toString().trim { it <= ' ' } == "."
            val isMinus = source.toString().trim { it <= ' ' } == "-"
            // For an empty field, a dot becomes "0." or is dropped when decimals are 0. A "-" is
            // kept only for minus "1" and dropped for "0". With minus null, "-" falls through to
            // the digit check.
            if (dest.isEmpty()) {
                // 首次就是小数点
                if (isDot) {
                    return if (mDecimalDigits == 0) {
                        ""
                    } else {
                        "0."
                    }
                }
                if (minus != null) {
                    if (minus == "0" && isMinus) { //非负忽略负号
                        return ""
                    }
                    if (minus == "1" && isMinus) { //允许负数时首位可输入负号
                        return "-"
                    }
                }
            } else {
                // Once the field has text, "-" is blocked only for minus "0"; otherwise it goes on
                // to the digit check.
                if (minus != null) {
                    if (minus == "0" && isMinus) { //非负忽略负号
                        return ""
                    }
                }
            }

            // 验证小数位数
            val text = dest.toString()
            val split = text.split("\\.".toRegex(), 0).toTypedArray()
            if (split.size > 1) {
                // Insertions are rejected only when the fraction is full and the caret is past the
                // integer part. For dest "3.14" with 2 digits, dstart 4 gives 1 < 4, so the text
                // is dropped, while dstart 0 is allowed.
                if (split[1].length >= mDecimalDigits && split[0].length < dstart) {
                    return ""
                }
            } else {
                // 输入小数点 但是设置小数位为0 则不允许带小数
                if (isDot && mDecimalDigits == 0) {
                    return ""
                }
            }
            return source
        }
    }

    /**
     * Every key reaches super first. Limit and unit keys also update the view, but "max" and "min"
     * only change the fields until the next setText.
     */
    override fun setProperty(key: String, value: String) {
        super.setProperty(key, value)
        when (key) {
            "titlecolor" -> setTitlecolor(value)
            "upperlimit" -> setUpperLimit(value)
            "max" -> maxValue = value
            "min" -> minValue = value
            "unit" -> setUnit(value)
            "lowerlimit" -> setLowerLimit(value)
        }
    }

    /**
     * The branch follows displayStyle, and the as? cast skips the call when the behavior is of the
     * other view type.
     */
    private fun setTitlecolor(titlecolor: String) {
        if ("calliper" == bean.displayStyle) {
            (behavior as? NumberInputRangeCalliperView)?.setTitlecolor(titlecolor)
        } else {
            (behavior as? NumberInputRangeInputView)?.setTitlecolor(titlecolor)
        }
    }

    /**
     * Named components update one field. Any other component, "" included, is parsed as a JSON
     * object, and Gson returns null for empty input, which clears both ends. A parse failure is
     * printed and leaves the values unchanged. The view is then redrawn with both ends either way.
     */
    private fun updateView(component: String, value: String) {
        when (component) {
            "upperlimit" -> setUpperLimit(value)
            "max" -> maxValue = value
            "min" -> minValue = value
            "lowerlimit" -> setLowerLimit(value)
            else -> try {
                val jo = Gson().fromJson(value, JsonObject::class.java)
                if (jo != null) {
                    maxValue = JsonUtil.getJsonStr(jo, "max")
                    minValue = JsonUtil.getJsonStr(jo, "min")
                } else {
                    maxValue = ""
                    minValue = ""
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        behavior?.let {
            if (it is NumberInputRangeCalliperView) {
                (it as NumberInputRangeCalliperView).setText(maxValue, minValue)
            } else if (it is NumberInputRangeInputView) {
                (it as NumberInputRangeInputView).setText(maxValue, minValue)
            }
        }
    }

    /**
     * Applies the same slider fill from the limits as ctrlConstraintCheck, so reading an unset
     * slider returns the limit values.
     */
    private fun packUpValue(component: String): String? {
        behavior?.let {
            if (it is NumberInputRangeCalliperView) { //滑动尺选择器
                if (!lowerLimit.isNullOrBlank() && !upperLimit.isNullOrBlank()) {
                    maxValue = maxValue ?: upperLimit
                    minValue = minValue ?: lowerLimit
                }
            }
        }

        when (component) {
            "upperlimit" -> return upperLimit
            "max" -> return maxValue
            "min" -> return minValue
            "lowerlimit" -> return lowerLimit
        }
        // The whole value is null only when both ends are empty. Otherwise the JSON carries both
        // keys, with a missing end as "", so max "8" with min null gives max "8" and min "".
        return if (maxValue.isNullOrEmpty() && minValue.isNullOrEmpty()) {
            null
        } else {
            val map = HashMap<String, String>()
            map["max"] = maxValue ?: ""
            map["min"] = minValue ?: ""
            Gson().toJson(map)
        }
    }

    /**
     * The field is stored before the view is updated, so a view created later still gets the value
     * through viewDidLoad.
     */
    private fun setUnit(unit: String) {
        this.unit = unit
        behavior?.let {
            if (it is NumberInputRangeCalliperView) {
                (it as NumberInputRangeCalliperView).setUnit(unit)
            } else if (it is NumberInputRangeInputView) {
                (it as NumberInputRangeInputView).setUnit(unit)
            }
        }
    }

    /**
     * 设置上限
     */
    private fun setUpperLimit(upperLimit: String) {
        // Kept in the field for checkInputText, the error message and packUpValue, then pushed to
        // whichever view is attached.
        this.upperLimit = upperLimit
        behavior?.let {
            if (it is NumberInputRangeCalliperView) {
                (it as NumberInputRangeCalliperView).setUpperLimit(upperLimit)
            } else if (it is NumberInputRangeInputView) {
                (it as NumberInputRangeInputView).setUpperLimit(upperLimit)
            }
        }
    }

    /**
     * 设置下限
     */
    private fun setLowerLimit(lowerLimit: String) {
        // Same pattern as setUpperLimit: the stored lower limit drives validation, the slider fill
        // and the shown view.
        this.lowerLimit = lowerLimit
        behavior?.let {
            if (it is NumberInputRangeCalliperView) {
                (it as NumberInputRangeCalliperView).setLowerLimit(lowerLimit)
            } else if (it is NumberInputRangeInputView) {
                (it as NumberInputRangeInputView).setLowerLimit(lowerLimit)
            }
        }
    }

    /**
     * Inside a FormFilterViewModel the parent's Yoga layout is marked dirty; otherwise this
     * control's own layout is.
     */
    override fun onViewHeightChange() {
        val parentModel = parentModel
        if (parentModel is FormFilterViewModel) {
            parentModel.markYogaDirty()
        } else {
            markYogaDirty()
        }
    }
}
