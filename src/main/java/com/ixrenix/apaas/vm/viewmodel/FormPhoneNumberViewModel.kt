/*
 * Drives a form phone-number field, keeping its value as a country code and a number. When the
 * model's countryCode setting is "optional" or "required", the value is one string of the form
 * "code number" joined by a single space; otherwise it is just the number. setModel splits the
 * starting value into these parts, and initView or viewDidLoad configures the input view.
 * viewDidLoad also attaches two text callbacks, which update the parts as the user types and run
 * validation. fetchValue joins the parts back into one string, and ctrlConstraintCheck runs the
 * inherited checks first, then the country-code and number-format checks.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context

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
import com.ixrenix.apaas.vm.model.widget.FormPhoneNumberBean
import com.ixrenix.apaas.widget.view.input.FormPhoneNumberInputView
import com.ixrenix.apaas.widget.view.input.TextInputCallback

import java.util.regex.Pattern

class FormPhoneNumberViewModel: FormControlViewModel(), SimpleValueProtocol, ConstraintCheckProtocol {


    private val theModel: FormPhoneNumberBean
        get() = model as FormPhoneNumberBean

    /**
     * Whole value as last set or fetched; this is what the view is refreshed with.
     */
    private var curValue: String? = null
    private var defaultValues: String? = null
    /**
     * Stays false until the number field first loses focus with non-blank text; after that, every
     * number edit is validated as it happens.
     */
    private var hasLegalTypeValidate = false
    /**
     * Country code typed by the user, or split from a value. This is separate from
     * theModel.countryCode, which is only the "optional"/"required" mode switch.
     */
    private var countryCode = ""
    private var contentText:String? = ""

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    override fun setModel(model: ControlBean?) {
        super.setModel(model)
        defaultValues = parseLogicExpressionNoException(theModel.value)
        // getDefaultValue also fills countryCode and contentText as a side effect, so they are
        // ready before any view exists.
        curValue = getDefaultValue(defaultValue)

    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormPhoneNumberInputView.Builder()
            .setContext(context)
            .setRequire(isRequired)
            .setTitle(title)
            .setViewObservable(this)
            .setDefaultValue(defaultValue)
            .setReadonly(isReadonly)
            .setHint(placeholder.translate())
            .setEnableCall("1" == theModel.enableCall)
            .setEnableMsg("1" == theModel.enableSendMessage)
            .setLegalType(theModel.legalType)
            .setCountryCode(theModel.countryCode)
            .setUiMode(mode)
            .setViewStyle(viewStyle)
            .create().apply {
                // A blank maxLength falls back to 100; otherwise the text is converted with
                // SafeParser.safeToInt.
                setMaxLength(if(theModel.maxLength.isNullOrBlank()) MAX_LENGTH else SafeParser.safeToInt(theModel.maxLength))
            }
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>) {
        if (formViewBehavior is FormPhoneNumberInputView) {
            // Applies the same settings to an existing view through viewReuse. Unlike initView, it
            // also wires the country-code and number callbacks, so input is only tracked after
            // this runs.
            FormPhoneNumberInputView.Builder()
                .setRequire(isRequired)
                .setTitle(title)
                .setViewObservable(this@FormPhoneNumberViewModel)
                .setDefaultValue(defaultValue)
                .setReadonly(isReadonly)
                .setHint(placeholder)
                .setEnableCall("1" == theModel.enableCall)
                .setEnableMsg("1" == theModel.enableSendMessage)
                .setLegalType(theModel.legalType)
                .setCountryCode(theModel.countryCode)
                .setUiMode(mode)
                .setViewStyle(viewStyle)
                .viewReuse(formViewBehavior).apply {
                    setMaxLength(if(theModel.maxLength.isNullOrBlank()) MAX_LENGTH else SafeParser.safeToInt(theModel.maxLength))
                    setPhoneNumberCallBack(getCountryCodeInputCallBack())
                    setPhoneNumberCallBack1(getNumberInputCallBack())
                }
            // Shows curValue, which setModel or a later updateView has set.
            formViewBehavior.refresh(FormViewData(curValue))
        }
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // A null value becomes "", which clears both parts.
        updateView(value?.toString() ?: "")
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        // Example: countryCode "+86" and contentText "13800000000" give "+86 13800000000". An
        // empty code still keeps the space, giving " 13800000000".
        return if ("optional" == theModel.countryCode || "required" == theModel.countryCode) {
            curValue = "$countryCode ${contentText}"
            curValue
        } else {
            curValue = contentText
            contentText
        }
    }

    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        behavior?.refreshViewAfterValidate(isLegal, msg)
    }

    /**
     * Validation runs when the value changes, not only on submit.
     */
    override fun constraintCheckOccasion(): ConstraintCheckOccasion = ConstraintCheckOccasion.VALUE_CHANGE

    override fun ctrlConstraintCheck(context: GetterMixture?): ValidateResult {
        // Inherited checks run first, and their failure is returned unchanged.
        val defaultCheck = defaultCtrlConstraintCheck(context)
        if (!defaultCheck.isTrue()) {
            return defaultCheck
        }
        // In "required" mode, an empty country code fails before the number is looked at.
        return if ("required" == theModel.countryCode && isCountryCodeEmpty()) {
            return ValidateResult(false, illegalInputCountryCode())
        } else {
            val isLegalPhoneNumber = validateLegalType()
            // An empty number never fails the format check here; whether it may be empty is left
            // to the inherited check.
            if (!isEmpty() && !isLegalPhoneNumber) ValidateResult(false, illegalInputTip()) else ValidateResult.right()
        }
    }

    override fun setProperty(key: String?, value: String?) {
        super.setProperty(key, value)
        if( key == "titlecolor" ) {
            setTitlecolor(value)
        }
    }

    private fun setTitlecolor(titlecolor: String?) {
        val behavior = this.behavior as? FormPhoneNumberInputView
        behavior?.setTitlecolor(titlecolor)
    }

    companion object {
        private val MAX_LENGTH = 100
    }

    private fun isCountryCodeEmpty(): Boolean {
        return countryCode.isEmpty()
    }

    private fun illegalInputCountryCode(): String {
        return "国家编码不能为空".translate()
    }

    private fun isEmpty(): Boolean {
        return contentText.isNullOrBlank()
    }

    fun updateView(value: String?) {
        if ("optional" == theModel.countryCode || "required" == theModel.countryCode) {
            var countryCode = ""
            var number = ""
            if(!value.isNullOrEmpty()){
                // Only the first space splits the value. "+86 13800000000" gives code "+86" and
                // number "13800000000". With no space, the code is "" and the whole value becomes
                // the number; "+1 555 1234" gives number "555 1234".
                countryCode = value.substringBefore(" ", "")
                number = value.substringAfter(" ", value)
            }

            this.countryCode = countryCode
            contentText = number
        } else {
            contentText = value
        }
        // curValue keeps the raw string, not a rebuilt one.
        curValue = value
        behavior?.refresh(FormViewData(curValue))
    }

    /**
     * Splits the value the same way as updateView, but without refreshing the view, and returns
     * the value unchanged.
     */
    private fun getDefaultValue(value: String?): String? {
        return if ("optional" == theModel.countryCode || "required" == theModel.countryCode) {
            var countryCode = ""
            var number = ""
            if(!value.isNullOrEmpty()){
                countryCode = value.substringBefore(" ", "")
                number = value.substringAfter(" ", value)
            }
            this.countryCode = countryCode
            contentText = number
            value
        } else {
            contentText = value
            value
        }
    }

    /**
     * 校验手机号码真实性
     *
     * @return 校验结果
     */
    private fun validateLegalType(): Boolean {
        var validateResult = true
        val legalType = theModel.legalType
        // "mobile" and "landline" must match exactly; any other legalType containing both words
        // passes if either check passes. Any other legalType skips format checks and returns true.
        if ("mobile" == legalType) {
            // 校验手机号码合法类型是否正确
            validateResult = validateMobile()
        } else if ("landline" == legalType) {
            // 校验座机合法类型是否正确
            validateResult = validateLandLine()
        } else if (legalType.contains("landline") && legalType.contains("mobile")) {
            // 当同时使用手机号码和座机时，只要能保证两者中的其中一个为真就行了
            if (!validateLandLine() && !validateMobile()) {
                validateResult = false
            }
        }
        return validateResult
    }

    /**
     * 合法输入提示语
     *
     * @return 提示语
     */
    private fun illegalInputTip(): String {
        return when (theModel.legalType) {
            "mobile" -> "请输入正确的手机号码"
            "landline" -> "请输入正确的座机号码"
            else -> "请输入正确的电话号码"
        }.translate()
    }

    /**
     * 验证自身合法类型为手机号码
     *
     * @return 验证结果
     */
    private fun validateMobile(): Boolean {
        // Matches exactly 11 digits starting with 1, for example "13800000000".
        return patternMath("^1\\d{10}$", contentText)
    }

    /**
     * 验证自身合法类型为座机
     *
     * @return 验证结果
     */
    private fun validateLandLine(): Boolean {
        // Matches an optional 3–4 digit area code followed by a hyphen, then 7–8 digits, then an
        // optional extension of 1–5 digits. The extension is introduced by a hyphen or by the
        // escaped character. For example, "010-12345678-123" and "12345678" both match.
        return patternMath("^((\\d{3,4}\\-)|)\\d{7,8}(|([-\\u8f6c]{1}\\d{1,5}))$", contentText)
    }

    private fun patternMath(patternStr: String, str: String?): Boolean {
        val pattern = Pattern.compile(patternStr)
        val matcher = pattern.matcher(str)
        // matches() needs the whole string to fit the pattern, not just a part of it.
        return matcher.matches()
    }

    private fun getCountryCodeInputCallBack(): TextInputCallback{
        return object : TextInputCallback {
            override fun textDidChange(value: String?) {
                // Every country-code edit is validated right away and shown, whatever
                // hasLegalTypeValidate says.
                this@FormPhoneNumberViewModel.countryCode = value?:""
                ctrlConstraintCheck(null).run {
                    setCheckResult(isTrue(), message)
                }
            }

            override fun textInputDidEndEdit(value: String?, isNotEmpty: Boolean) { }
        }
    }

    private fun getNumberInputCallBack(): TextInputCallback {
        return object : TextInputCallback {
            override fun textDidChange(value: String?) {
                // The assignment sits between the inherited change notifications, so the change is
                // reported around the new contentText.
                this@FormPhoneNumberViewModel.valueWillChange()
                this@FormPhoneNumberViewModel.contentText = value
                this@FormPhoneNumberViewModel.valueDidChange()
                // Live validation of the number starts only after the first blur has enabled it.
                // Clearing the field does not trigger a check here.
                if (value.isNullOrBlank().not() && hasLegalTypeValidate) {
                    ctrlConstraintCheck(null).run {
                        setCheckResult(isTrue(), message)
                    }
                }
            }

            override fun textInputDidEndEdit(value: String?, inFocus: Boolean) {
                //失焦
                if(!inFocus) {
                    // The first blur with non-blank text turns on live validation and validates at
                    // once. Later blurs do nothing.
                    if (value.isNullOrBlank().not() && !hasLegalTypeValidate) {
                        hasLegalTypeValidate = true
                        ctrlConstraintCheck(null).run {
                            setCheckResult(isTrue(), message)
                        }
                    }
                }
            }
        }
    }

    override fun onViewHeightChange() {
        // Inside a FormFilterViewModel, the parent's layout is marked dirty, so the height change
        // is laid out at that level.
        if (parentModel is FormFilterViewModel){
            (parentModel as? FormFilterViewModel)?.markYogaDirty()
        }else {
            markYogaDirty()
        }
    }
}
