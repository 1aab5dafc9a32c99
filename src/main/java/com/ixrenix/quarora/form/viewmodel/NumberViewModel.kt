/*
 * Backs a numeric form field: setModel copies limits, unit and value from a FormNumberBean, then
 * viewDidLoad configures a FormNumberView with two input filters, parsed limits and a text-change
 * callback. Typed text reaches textValue through that callback, sometimes after a delay, and
 * value-change validation compares it with lowerLimit and upperLimit as BigDecimal. The string
 * limit fields are shared state: setProperty, updateValue and the private setters rewrite them and
 * push parsed doubles to the view, while fetchValue and generateErrorMsg read them back. setModel
 * has to run before viewDidLoad, since viewDidLoad reads these fields and casts the model.
 */
package com.ixrenix.quarora.form.viewmodel

import android.content.Context
import android.os.Handler
import android.text.InputFilter
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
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
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.protocol.BluePrintContent
import com.ixrenix.apaas.vm.protocol.BluePrintContentProtocol
import com.ixrenix.apaas.vm.protocol.BluePrintTextContent
import com.ixrenix.apaas.vm.protocol.TextAlign
import com.ixrenix.apaas.vm.protocol.TextContentCtrl
import com.ixrenix.apaas.vm.viewmodel.FormControlViewModel
import com.ixrenix.apaas.widget.view.input.TextInputCallback
import com.ixrenix.quarora.form.model.FormNumberBean
import com.ixrenix.quarora.widget.form.FormNumberView
import java.math.BigDecimal

class NumberViewModel : FormControlViewModel()
        , SimpleValueProtocol, ConstraintCheckProtocol, TextContentCtrl, BluePrintContentProtocol {

    /**
     * Casts the current model on every read, so it throws ClassCastException if the model is not a
     * FormNumberBean.
     */
    private val numberModel: FormNumberBean
        get() {
            return model as FormNumberBean
        }
    private var lowerLimit: String? = null//数字最小值
    private var upperLimit: String? = null//数字最大值
    /**
     * Used only as a fallback: viewDidLoad copies max into upperLimit when upperLimit is null or
     * empty, and min into lowerLimit the same way.
     */
    private var max: String? = null//排版属性的数字最大值
    private var min: String? = null//排版属性的数字最小值
    private var unit: String? = null

    /**
     * Current number text as entered, which may contain thousands separators; printing, fetching
     * and validation all read it from here.
     */
    override var textValue: String? = null
    override var fontSize: Int = 14
    override var alignment: TextAlign = TextAlign.Left

    override fun clone(): Any {
        return super.clone()
    }

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        val numberModel = model as FormNumberBean
        lowerLimit = numberModel.lowerLimit
        upperLimit = numberModel.upperLimit
        max = numberModel.max
        min = numberModel.min
        unit = numberModel.unit
        // This becomes the initial value that viewDidLoad passes to the view.
        textValue = this.numberModel.value
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormNumberView(context, mode, 0)
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<Any>) {
        // For example, upperLimit null and max "100" gives "100", while both empty gives "" and
        // the range stays open on that side.
        upperLimit = when {
            upperLimit.isNullOrEmpty() -> {
                if (max.isNullOrEmpty()) "" else max
            }
            else -> upperLimit
        }
        lowerLimit = when {
            lowerLimit.isNullOrEmpty() -> {
                if (min.isNullOrEmpty()) "" else min
            }
            else -> lowerLimit
        }
        val filter = InputFilterDecimal(
            decimal = this.numberModel.decimalDigits,
            minus = this.numberModel.minus,
            thousandsSeparators = this.numberModel.thousandsSeparators ?: "1"
        )
        val filterSpecialcha = InputFilterSpecialcha(this.numberModel.minus)
        val formNumberView = (formViewBehavior as? FormNumberView)
        formNumberView?.apply {
            // Read-only fields show no placeholder. Otherwise the field uses the configured
            // placeholder, or a fixed default text when that is empty.
            setPlaceholder(when {
                this@NumberViewModel.isReadonly -> ""
                TextUtils.isEmpty(this@NumberViewModel.placeholder) -> "请输入"
                else -> this@NumberViewModel.placeholder
            })
            setRequired(this@NumberViewModel.isRequired)
            setReadonly(this@NumberViewModel.isReadonly)
            setTitle(this@NumberViewModel.title)
            // Android applies the filters in array order, and InputFilterDecimal's result becomes
            // the source that InputFilterSpecialcha sees.
            setFilters(arrayOf(filter, filterSpecialcha))
            // Blank digit counts fall back to 65535, the same fallback checkInputText and
            // generateErrorMsg use.
            decimalDigits = if (this@NumberViewModel.numberModel.decimalDigits.isNullOrBlank()) {
                65535
            } else SafeParser.safeToInt(this@NumberViewModel.numberModel.decimalDigits, 65535)
            canInputMinus = this@NumberViewModel.numberModel.minus == "1"
            isThousandSeparators =
                this@NumberViewModel.numberModel.thousandsSeparators == "1"
            // Each default passed is an open bound on that side of the view's range.
            lowerLimit = SafeParser.safeToDouble(this@NumberViewModel.lowerLimit, Double.NEGATIVE_INFINITY)
            upperLimit = SafeParser.safeToDouble(this@NumberViewModel.upperLimit, Double.POSITIVE_INFINITY)
            setUnit(this@NumberViewModel.unit)
            textAlign = this@NumberViewModel.numberModel.textAlign ?: ""
            canAdd = this@NumberViewModel.numberModel.addable == "1"
            addCount = SafeParser.safeToDouble(this@NumberViewModel.numberModel.addCount, 1.0)
            // Registers this view model as the view's observer and installs the callback that
            // writes textValue.
            viewObservable = this@NumberViewModel
            callback = getCallback()
        }
        // Shows the value from setModel once all the settings above are applied.
        formViewBehavior.refresh(FormViewData(textValue))
    }

    /**
     * A null value becomes an empty string. The component name chooses a limit, the unit, or by
     * default the number text.
     */
    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        val component = propertyMixture?.component ?: ""
        val value1 = (value?.toString() ?: "")
        updateView(component, value1)
    }


    /**
     * Mirrors updateValue: the same component names read the same fields, and any other name
     * returns the text, or "" when it is null.
     */
    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        val component = propertyMixture?.component ?: ""
        return packUpValue(component)

    }

    override fun constraintCheckOccasion(): ConstraintCheckOccasion {
        return ConstraintCheckOccasion.VALUE_CHANGE
    }

    /**
     * Base checks run first, and any failure from them is returned unchanged. Empty text that
     * passes them is then accepted without range or digit checks.
     */
    override fun ctrlConstraintCheck(context: GetterMixture?): ValidateResult {
        val result = defaultCtrlConstraintCheck(context)
        if (!result.isTrue) {
            return result
        }

        // 如果没有输入，跳过
        if (TextUtils.isEmpty(textValue)) {
            return result
        }

        // 值验证结果
        val checkResult = checkInputText(textValue)
        if (!checkResult) {
            // The message is built from the current limits and digit settings, not from the
            // specific check that failed.
            return ValidateResult(false, generateErrorMsg())
        }

        return ValidateResult.right()
    }

    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        behavior?.refreshViewAfterValidate(isLegal, msg)
    }

    /**
     * Base handling runs first. These exact lowercase keys also update this model's fields and the
     * view.
     */
    override fun setProperty(key: String, value: String) {
        super.setProperty(key, value)
        when (key) {
            "titlecolor" -> setTitlecolor(value)
            "upperlimit",
            "max" -> setUpperLimit(value)
            "lowerlimit",
            "min" -> setLowerLimit(value)
            "unit" -> setUnit(value)

        }
    }
    /**
     * Limits decimal places and handles a leading minus or dot while typing. If the digit count
     * does not parse, the error is logged and decimaldigits stays 65535. The minus and
     * thousandsSeparators assignments after the parse are then skipped, so those fields keep their
     * defaults.
     */
    private inner class InputFilterDecimal(
        decimal: String?,
        minus: String?,
        thousandsSeparators: String
    ) : InputFilter {
        private var decimaldigits: Int = 65535
        private var minus: String? = ""
        private var thousandsSeparators = "1"

        init {
            try {
                if (decimal != null) {
                    if (decimal != "") {
                        decimaldigits = Integer.parseInt(decimal)
                    }
                }
                this.minus = minus
                this.thousandsSeparators = thousandsSeparators
            } catch (e: Exception) {
                e.printStackTraceAndLog()
            }
        }

        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence {
            // Trims characters up to ' ' so that a padded minus or dot is still recognised; any
            // returned source is untrimmed.
            val text = source.toString().trim { it <= ' ' }
            //如果是.符号，在首位表示输入0.
            val mLastDigitEntered = text == "."
            // Matches both the ASCII hyphen and the full-width minus.
            val firstInput =
                text == "-" || text == "－"
            // Applies only to an empty field. A dot becomes "0.", or is dropped when zero decimals
            // are allowed. A minus is dropped or normalised to "-" depending on the minus flag.
            if (dest.isEmpty()) {
                //首位输入0.
                if (mLastDigitEntered) {
                    return if (this.decimaldigits == 0) "" else "0."
                } else {
                    if (this.minus == "0" && (text == "-" || text == "－")) {
                        return ""
                    } else if (this.minus == "1" && (text == "-" || text == "－")) {
                        return "-"
                    }
                }
            }
            // Splits the current text at dots. Example: dest "12.34", decimaldigits 2, dstart 4:
            // the fraction already has 2 digits and 2 < 4, so the insert is rejected. With dstart
            // 1 the insert goes into the integer part and is kept.
            val valueStr = dest.toString().split(Regex("\\."))
            if (valueStr.size > 1) {
                // 有小数点
                val s = valueStr[1]
                if (s.length >= decimaldigits && valueStr[0].length < dstart) {
                    return ""
                }
            } else {
                //不存在小数点
                if (mLastDigitEntered && this.decimaldigits == 0) {
                    // With zero decimals and no dot yet, a dot typed into non-empty text is
                    // rejected.
                    return ""
                }
            }
            // A minus typed anywhere else is normalised to ASCII "-", whatever the minus flag
            // says; the second filter then decides whether it stays.
            return if (firstInput) {
                "-"
            } else source
        }
    }
    /**
     * Second pass: drops "+" and drops or normalises minus signs according to the minus flag.
     * Returning null keeps the source unchanged, per the InputFilter contract.
     */
    private inner class InputFilterSpecialcha(minus: String?) : InputFilter {
        private var minus: String? = ""

        init {
            this.minus = minus
        }

        override fun filter(
            source: CharSequence?,
            start: Int,
            end: Int,
            dest: Spanned?,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            if (!TextUtils.isEmpty(source)) {
                val sp = SpannableString(source)
                val word = sp.getSpans(0, sp.length, Any::class.java)
                if (word != null) {
                    val inputStr = source.toString().trim { it <= ' ' }
                    // Unlike the first filter, this drops a minus at any position when minus is
                    // not "1", and that includes null.
                    if (inputStr == "-" || inputStr == "－") {
                        if (minus == "1") {
                            return "-"
                        } else {
                            return ""
                        }
                    } else if (source.toString() == "+") {
                        return ""
                    }
                }
            }
            return null
        }
    }

    /**
     * Limit changes go through the setters so the view's numeric bounds stay in step. A null limit
     * is stored as "".
     */
    private fun updateView(component: String, value: String?) {
        when (component) {
            "upperlimit",
            "max" -> {
                setUpperLimit(value ?: "")
            }
            "lowerlimit",
            "min" -> {
                setLowerLimit(value ?: "")
            }
            "unit" -> {
                setUnit(value)
            }
            else -> {
                // Any other component, including the empty name from a null mixture, replaces the
                // text and refreshes the view without calling valueWillChange or valueDidChange.
                this.textValue = value
                this.behavior?.refresh(FormViewData(textValue))
            }
        }
    }

    private fun packUpValue(component: String): String? {
        return when (component) {
            "upperlimit",
            "max" -> {
                upperLimit
            }
            "lowerlimit",
            "min" -> {
                lowerLimit
            }
            "unit" -> {
                unit
            }
            else -> {
                textValue ?: ""
            }
        }
    }

    private fun setTitlecolor(titlecolor: String) {
        val formNumberView = (this.behavior as? FormNumberView)
        formNumberView?.setTitlecolor(titlecolor)
    }

    private fun setUnit(unit: String?) {
        this.unit = unit
        val formNumberView = (this.behavior as? FormNumberView)
        formNumberView?.setUnit(unit)
    }

    /**
     * Keeps the string form for messages and BigDecimal checks, while the view gets a double.
     */
    private fun setUpperLimit(value: String?) {
        this.upperLimit = value
        val formNumberView = (this.behavior as? FormNumberView)
        formNumberView?.upperLimit = SafeParser.safeToDouble(this.upperLimit, Double.POSITIVE_INFINITY)
    }

    private fun setLowerLimit(value: String?) {
        this.lowerLimit = value
        val formNumberView = (this.behavior as? FormNumberView)
        formNumberView?.lowerLimit = SafeParser.safeToDouble(this.lowerLimit, Double.NEGATIVE_INFINITY)
    }

    /**
     * Returns true only if the value is within both limits and its sign and decimal places are
     * allowed. Example: "1,234.567" with limits "0" and "1000" and decimalDigits "2" fails,
     * because 1234.567 > 1000 and it has three fraction digits.
     */
    private fun checkInputText(strValue: String?): Boolean {
        var checkResult0 = true // 最小取值限制 结果
        var checkResult1 = true // 最大取值限制 结果
        try {

            // Empty text is checked as 0. Text that does not parse fails. If a limit does not
            // parse, the catch returns the flags set so far.
            var value = BigDecimal(0)
            if (!TextUtils.isEmpty(strValue)) {
                // Commas are removed first so that thousands-separated text parses.
                value = strValue?.replace(",", "")?.toBigDecimalOrNull() ?: return false
            }

            if (!TextUtils.isEmpty(lowerLimit)) {
                val minValue = BigDecimal(lowerLimit)

                if (value.compareTo(minValue) < 0) {
                    checkResult0 = false
                }

            }
            if (!TextUtils.isEmpty(upperLimit)) {
                val maxValue = BigDecimal(upperLimit)
                if (value.compareTo(maxValue) > 0) {
                    checkResult1 = false
                }

            }

            // 是否允许输入-
            if (numberModel.minus == "0") {
                // A minus that the settings forbid is reported through the upper-limit flag; both
                // flags feed the same result.
                if (strValue?.contains("-") == true) {
                    checkResult1 = false
                }
            }

            // Counts only the characters after the first dot. When the count falls back to 65535,
            // no digit limit is enforced.
            if (numberModel.decimalDigits != null) {
                if (strValue?.contains(".") == true) {
                    // 保留小数位数
                    val pointPosition: Int = if (numberModel.decimalDigits
                            .isNullOrBlank()
                    ) {
                        65535
                    } else {
                        SafeParser.safeToInt(numberModel.decimalDigits, 65535)
                    }

                    val pointText = strValue.substring(strValue.indexOf("."))
                    val pointTextReplace = pointText.replace(".", "")

                    if (pointPosition != 65535) {
                        if (pointTextReplace.length > pointPosition) {
                            checkResult1 = false
                        }
                    }
                }
            }
            return checkResult0 && checkResult1

        } catch (e: Exception) {
            e.printStackTraceAndLog()
        }
        return checkResult0 && checkResult1
    }

    /**
     * Builds the hint in order: a prefix chosen by mode, an optional non-negative word, the range,
     * a linking word when any limit exists, then an integer word or the decimal count. Example in
     * "grid" mode with limits "1" and "9" and decimalDigits "2": prefix, "1～9", linking word, then
     * the template with "2" substituted.
     */
    private fun generateErrorMsg(): String {
        val sbMsg = StringBuilder()
        val batchMode = mode == "basic"
                || mode == "grid"

        if (batchMode) {
            sbMsg.append(translate("要求"))
        } else {
            sbMsg.append(translate("要求输入"))
        }

        var hasLimit = false

        if (numberModel.minus != null) {
            if (numberModel.minus == "0") {
                sbMsg.append(translate("非负"))
            }
        }
        if (batchMode && !lowerLimit.isNullOrBlank() && !upperLimit.isNullOrBlank()) {
            hasLimit = true
            sbMsg
                    .append(lowerLimit)
                    .append("～")
                    .append(upperLimit)
        } else {
            if (!lowerLimit.isNullOrBlank()) {
                hasLimit = true
                if (batchMode) {
                    sbMsg.append("≥")
                            .append(lowerLimit)
                } else {
                    // The limit is joined before translate, so the lookup key includes the number
                    // itself.
                    sbMsg
                            .append(translate("最小值为" + lowerLimit))
                }
            }

            if (!upperLimit.isNullOrBlank()) {
                hasLimit = true
                if (batchMode) {
                    sbMsg.append("≤")
                            .append(upperLimit)
                } else {
                    sbMsg
                            .append(translate("最大值为" + upperLimit))
                }
            }
        }


        if (hasLimit) {
            sbMsg.append(translate("的"))
        }

        val decimalDigits: Int = if (numberModel.decimalDigits
                .isNullOrBlank()
        ) {
            65535
        } else {
            SafeParser.safeToInt(numberModel.decimalDigits, 65535)
        }

        // Both zero and the fallback 65535 produce the integer wording.
        if (decimalDigits == 0 || decimalDigits == 65535) {
            sbMsg.append(translate("整数"))
        } else {
            sbMsg.append(translate("\\(var)位小数").replace("\\(var)", "" + decimalDigits))
        }

        return sbMsg.toString()
    }

    private fun getCallback(): TextInputCallback {
        return object : TextInputCallback {


            override fun textDidChange(text: String?) {
                // Only a debounceInterval of exactly "0" updates at once; any other string,
                // including null, posts a delayed update. Each change posts its own update and
                // none are cancelled, so every intermediate text is applied after the delay.
                if (numberModel.debounceInterval == "0") {
                    execValueChangeEvent(text)
                } else {
                    Handler().postDelayed({
                        // Skipped when there is no activity or it is finishing or destroyed, so
                        // late posts leave a closed screen alone.
                        activity?.let {
                            if (!it.isDestroyed && !it.isFinishing) {
                                execValueChangeEvent(text)
                            }
                        }

                    }, SafeParser.safeToLong(numberModel.debounceInterval))
                }
            }
        }
    }

    /**
     * Wraps the write in valueWillChange and valueDidChange so both hooks run around it; a null
     * text is stored as "".
     */
    private fun execValueChangeEvent(text: String?) {
        this.valueWillChange()
        this.textValue = text ?: ""
        this.valueDidChange()

    }

    /**
     * Always returns a single entry: the model title and the current text, or an empty string when
     * there is none.
     */
    override fun printContent(limitCharNumber: Int): List<BluePrintContent> {
        val beautifiedList = arrayListOf<BluePrintContent>()
        val content = "${model.title} : ${textValue ?: ""}"
        val obj = BluePrintTextContent(content)
        beautifiedList.add(obj)
        return beautifiedList
    }
}
