/*
 * Backs a currency form field: it holds the entered text, the limits and the unit, configures a
 * FormCurrency view with a decimal input filter, and validates what was typed. setModel copies
 * values from the FormCurrencyBean into local fields, and initView or viewDidLoad then push that
 * configuration into the view. User edits return through CurrencyCallback, debounced unless the
 * interval is "0", and reach execValueChangeEvent. Outside writes and reads go through updateValue
 * and fetchValue, keyed by a component name. ctrlConstraintCheck runs the default check and then
 * checkInputText, with generateErrorMsg building the translated error text.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.os.Handler
import android.text.InputFilter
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
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.model.widget.FormCurrencyBean
import com.ixrenix.apaas.widget.view.CurrencyCallback
import com.ixrenix.apaas.widget.view.FormCurrency
import java.math.BigDecimal

class FormCurrencyViewModel : FormControlViewModel(), SimpleValueProtocol, ConstraintCheckProtocol {

    /**
     * The limits stay as strings and are parsed into BigDecimal only during validation; a null or
     * empty limit means that bound is not checked.
     */
    private var upperLimit: String? = null
    private var lowerLimit: String? = null
    private var unit: String? = null
    /**
     * Holds the current value as raw text; user edits, updateValue and setModel all write it.
     */
    private var textValue: String? = null

    private val mModel: FormCurrencyBean
        get() = model as FormCurrencyBean

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        // The cast throws ClassCastException if any other bean type is passed in.
        val bean = model as FormCurrencyBean
        upperLimit = bean.upperLimit
        lowerLimit = bean.lowerLimit
        unit = bean.unit
        textValue = bean.value

    }

    override fun initView(context: Context): FormViewBehavior<*> {
        val formCurrency = FormCurrency(context, mode, 0)
        // viewDidLoad repeats this same configuration, so a change made here has to be mirrored
        // there for both paths to behave alike.
        formCurrency.setFilters(arrayOf(
            InputFilterDecimal(
                mModel.decimalDigits, mModel.thousandsSeparators,
                mModel.minus
            )
        ))
        formCurrency.setRequired(isRequired)
        formCurrency.setTitle(title)
        formCurrency.setUnit(unit)
        formCurrency.setReadonly(isReadonly)
        formCurrency.viewObservable = this
        formCurrency.currencySymbol = mModel.currencySymbol
        // SafeParser gets 2 as its fallback, so a missing or unparsable digit count yields two
        // decimals.
        formCurrency.decimalDigits = SafeParser.safeToInt(mModel.decimalDigits, 2)
        // Only the exact string "1" turns separators on; any other value, including null, turns
        // them off.
        formCurrency.isThousandSeparators = mModel.thousandsSeparators == "1"
        formCurrency.setPlaceholder(placeholder)
        return formCurrency
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>) {
        if (formViewBehavior is FormCurrency) {
            formViewBehavior.setFilters(arrayOf(
                InputFilterDecimal(
                    mModel.decimalDigits, mModel.thousandsSeparators,
                    mModel.minus
                )
            ))
            formViewBehavior.setRequired(isRequired)
            formViewBehavior.setTitle(title)
            formViewBehavior.setUnit(unit)
            formViewBehavior.setReadonly(isReadonly)
            formViewBehavior.viewObservable = this
            formViewBehavior.currencySymbol = mModel.currencySymbol
            formViewBehavior.decimalDigits = SafeParser.safeToInt(mModel.decimalDigits, 2)
            formViewBehavior.isThousandSeparators = mModel.thousandsSeparators == "1"
            formViewBehavior.setPlaceholder(placeholder)
            // A null textValue is shown as an empty string.
            formViewBehavior.refresh(FormViewData(textValue ?: ""))

            // One Handler is shared by every callback from this view, which lets
            // removeCallbacksAndMessages cancel the post still pending from the previous
            // keystroke.
            val debounceHandler = Handler()
            formViewBehavior.callback = (object : CurrencyCallback{
                override fun onCurrencyChange(text: String) {
                    // An interval of exactly "0" applies the change at once, with no posting.
                    if (mModel.debounceInterval == "0") {
                        execValueChangeEvent(text)
                    } else {
                        // 防抖：延迟执行，页面已销毁或正在关闭时不再触发
                        debounceHandler.removeCallbacksAndMessages(null)
                        // Each new keystroke cancels the previous post, so only the last text
                        // inside the window is applied. With "300", typing "1" and then "12"
                        // within 300 ms gives a single event carrying "12".
                        debounceHandler.postDelayed({
                            if (activity != null && !activity!!.isDestroyed && !activity!!.isFinishing)
                                execValueChangeEvent(text)
                        }, SafeParser.safeToLong(mModel.debounceInterval))
                    }
                }
            })
        }
    }

    /**
     * The assignment sits between valueWillChange and valueDidChange, so the two hooks run with
     * the old value and then with the new one.
     */
    private fun execValueChangeEvent(text: String?) {
        valueWillChange()
        textValue = text
        valueDidChange()
    }

    /**
     * A FormFilterViewModel parent is marked dirty in place of this control; otherwise the control
     * marks itself.
     */
    override fun onViewHeightChange() {
        (parentModel as? FormFilterViewModel)?.markYogaDirty() ?: markYogaDirty()
    }

    /**
     * A null value becomes "", and a missing mixture becomes component "", which updateView treats
     * as the main value.
     */
    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        val component = propertyMixture?.component ?: ""
        val text = value?.toString() ?: ""
        updateView(component, text)
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        val component = propertyMixture?.component ?: ""
        return packUpValue(component)
    }

    override fun constraintCheckOccasion(): ConstraintCheckOccasion = ConstraintCheckOccasion.VALUE_CHANGE

    /**
     * The default check runs first and its failure is returned as is; the range check only runs
     * for non-empty text, so empty text passes here unless the default check rejects it.
     */
    override fun ctrlConstraintCheck(context: GetterMixture?): ValidateResult {
        var validateResult = defaultCtrlConstraintCheck(context)
        if (!validateResult.isTrue) {
            return validateResult
        }
        if (!TextUtils.isEmpty(textValue)) {
            validateResult = if (checkInputText(textValue)) ValidateResult.right() else ValidateResult(false, generateErrorMsg())
        }

        return validateResult
    }

    /**
     * With no view attached, the result is dropped.
     */
    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        if (behavior == null) return
        behavior.refreshViewAfterValidate(isLegal, msg)
    }

    /**
     * super always receives the key first; only these four lower-case keys are then mirrored into
     * local state or the view.
     */
    override fun setProperty(key: String, value: String?) {
        super.setProperty(key, value)
        when (key) {
            "upperlimit" -> setUpperLimit(value)

            "lowerlimit" -> setLowerLimit(value)

            "unit" -> setUnit(value)

            "titlecolor" -> setTitlecolor(value)
            else -> {}
        }

    }

    private fun setTitlecolor(titlecolor: String?) {
        (behavior as? FormCurrency)?.setTitlecolor(titlecolor)
    }

    /**
     * The "upperlimit" and "lowerlimit" components change only the bounds and leave the view
     * alone; every other component replaces the text and refreshes the view.
     */
    private fun updateView(component: String?, value: String?) {
        if (component == "upperlimit") {
            setUpperLimit(value ?: "")
        } else if (component == "lowerlimit") {
            setLowerLimit(value ?: "")
        } else {
            textValue = value

            if (behavior != null) {
                behavior.refresh(FormViewData(textValue))
            }
        }
    }

    /**
     * Uses the same component keys as updateView, so a write and a read with one key reach the
     * same field.
     */
    private fun packUpValue(component: String?): String? {
        return if (component == "upperlimit") {
            upperLimit
        } else if (component == "lowerlimit") {
            lowerLimit
        } else {
            textValue
        }
    }

    private fun setUpperLimit(value: String?) {
        upperLimit = value
    }

    private fun setLowerLimit(value: String?) {
        lowerLimit = value
    }

    /**
     * The cast is unchecked here, unlike the safe cast in setTitlecolor.
     */
    private fun setUnit(value: String?) {
        unit = value
        if (behavior != null) {
            (behavior as FormCurrency).setUnit(value)
        }
    }

    /**
     * Checks run in this order: the sign rule, the lower bound, then the upper bound. With
     * lowerLimit "10" and upperLimit "100", "5" fails and "50" passes. With minus "0", "-1" fails
     * at the sign rule.
     */
    private fun checkInputText(strValue: String?): Boolean{
        if (TextUtils.isEmpty(strValue)){
            return true
        }

        return try {
            // A bare "." or "+" is rejected here. The BigDecimal constructor throws on them, and
            // the catch below rejects them too.
            if (strValue == "." || strValue == "+") {
                false
            } else {
                var value = BigDecimal(0)
                if (!TextUtils.isEmpty(strValue)){
                    value = BigDecimal(strValue)
                }
                if (mModel.minus == "0" && value.signum() < 0)
                    return false

                // BigDecimal comparison ignores scale, so "10.00" counts as equal to a limit of
                // "10" and passes. A non-numeric limit throws, and the catch turns that into
                // false.
                if (!TextUtils.isEmpty(lowerLimit) && value < BigDecimal(lowerLimit))
                    return false
                if (!TextUtils.isEmpty(upperLimit) && value > BigDecimal(upperLimit))
                    return false
                true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * The message is built from translated pieces in a fixed order: the lead, the non-negative
     * note, the minimum, the maximum, then the integer or decimal suffix. Each optional piece
     * appears only when its rule applies.
     */
    private fun generateErrorMsg(): String {
        val builder = StringBuilder()
        builder.append(translate("要求输入"))
        if (mModel.minus == "0") {
            builder.append(translate("非负"))
        }
        if (!TextUtils.isEmpty(lowerLimit)) {
            builder.append(translate("最小值为"))
            builder.append(lowerLimit)
        }
        if (!TextUtils.isEmpty(upperLimit)) {
            builder.append(translate("最大值为"))
            builder.append(upperLimit)
        }
        if (!TextUtils.isEmpty(mModel.decimalDigits)) {
            val decimalDigits =
                SafeParser.safeToInt(mModel.decimalDigits, 2)
            if (decimalDigits == 0) {
                builder.append(translate("的整数"))
            } else {
                // The "\(var)" placeholder is replaced after translation, so the translated text
                // must keep that token for the digit count to appear.
                builder.append(translate("的\\(var)位小数").replace("\\(var)", decimalDigits.toString()))
            }
        } else {
            builder.append(translate("的整数"))
        }
        return builder.toString()
    }

    /**
     * Edits typed text before it reaches the field, using the digit count, the minus flag and the
     * separator flag captured at construction.
     */
    private inner class InputFilterDecimal(decimal: String?, thousandsSeparators: String, minus: String?) : InputFilter {
        private var decimalDigits = 2
        private var thousandsSeparators = "1"
        private var minus: String? = ""

        init {
            decimalDigits = SafeParser.safeToInt(decimal, 2)
            this.minus = minus
            this.thousandsSeparators = thousandsSeparators
        }

        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {

            // 第一次输入时候的处理
            if (dest.isEmpty()) {
                // On an empty field, "+" is dropped, "." becomes "0." unless decimalDigits is 0,
                // and "-" is dropped when minus is "0".
                if (source.toString().trim { it <= ' ' } == "+") {
                    return ""
                }
                if (source.toString().trim { it <= ' ' } == ".") {
                    return if (decimalDigits == 0) {
                        ""
                    } else {
                        "0."
                    }
                }
                if (minus == "0" && source.toString().trim { it <= ' ' } == "-") {
                    return ""
                }
            }
            // Splitting on a literal dot gives more than one piece once dest already holds a dot.
            val dots: Array<String> = dest.toString().split("\\.".toRegex()).toTypedArray()
            // 尚无小数点时，整数模式下不能输入.
            if (dots.size <= 1) {
                if (source.toString().trim { it <= ' ' } == ".") {
                    return if (decimalDigits == 0) {
                        ""
                    } else source
                }
            } else {
                // A second dot is refused unless the replaced range dstart..dend covers the
                // existing dot.
                if (source.toString().trim { it <= ' ' } == "." && !dest.subSequence(dstart, dend).contains('.')) {
                    return ""
                }
                // Once the fraction is full, input is refused at positions right of the integer
                // part. With two digits and dest "12.34", dstart 5 is refused, while dstart 1 is
                // allowed because 2 < 1 is false.
                if (dots[1].length >= decimalDigits&&dots[0].length<dstart){
                    return ""
                }
            }
            // Returning source unchanged accepts the input as typed.
            return source
        }

    }


}
