/*
 * Backs an editable text field in a form. setModel seeds textValue from the bean, and viewDidLoad
 * resolves that text and configures a FormTextInput from the bean's settings. The view reports
 * edits and focus changes back through the callback built in getCallBack. The engine writes
 * through updateValue and reads through fetchValue, and constraint checks run when the value is
 * fetched. Validation runs the default constraints first, then the rule named by verificationRule.
 * The first such check happens on focus loss with non-empty text. After that, every non-empty edit
 * is rechecked. Edits reach execValueChangeEvent immediately or after the debounceInterval delay.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.os.Handler
import android.text.TextUtils
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.util.ColorUtil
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
import com.ixrenix.apaas.vm.model.widget.FormTextInputBean
import com.ixrenix.apaas.vm.protocol.BluePrintContent
import com.ixrenix.apaas.vm.protocol.BluePrintContentProtocol
import com.ixrenix.apaas.vm.protocol.BluePrintTextContent
import com.ixrenix.apaas.vm.protocol.TextAlign
import com.ixrenix.apaas.vm.protocol.TextContentCtrl
import com.ixrenix.apaas.widget.util.RegexUtil
import com.ixrenix.apaas.widget.view.input.FormTextInput
import com.ixrenix.apaas.widget.view.input.TextInputCallback

open class FormTextInputViewModel : FormControlViewModel(), SimpleValueProtocol, ConstraintCheckProtocol,
    BluePrintContentProtocol, TextContentCtrl {
    override fun clone(): Any {
        return super.clone()
    }

    /**
     * 是否已经进行过一次正则校验（失焦时触发）
     */
    private var hasRegexValidate = false

    /**
     * 输入框内容
     */
    override var textValue: String? = null

    /**
     * 内容字体大小, 默认 14
     */
    override var fontSize: Int = 14

    /**
     * 文本对齐方式
     */
    override var alignment: TextAlign = TextAlign.Left


    /**
     * Casts on each access, so a model that is not a FormTextInputBean throws ClassCastException
     * here.
     */
    private val theModel: FormTextInputBean
        get() = model as FormTextInputBean

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        // A null or empty bean value becomes "", so textValue is non-null right after setModel.
        val defaultValue = if (TextUtils.isEmpty(model.value)) "" else model.value
        textValue = defaultValue
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormTextInput(context, mode, 0)
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>) {
        // The stored text goes through parseLogicExpressionNoException before the view shows it,
        // so an expression in the bean value is displayed as its evaluated result.
        textValue = parseLogicExpressionNoException(textValue)
        val maxLengthStr = theModel.maxLength
        val maxLength = SafeParser.safeToInt(maxLengthStr, Int.MAX_VALUE)
        (formViewBehavior as? FormTextInput)?.apply {
            setTitle(title)
            setReadonly(isReadonly)
            setRequired(isRequired)
            setPlaceholder(placeholder.translate())
            setMaxLength(if (maxLength > 0) maxLength else Int.MAX_VALUE)
            setContentColor(theModel.color)
            setBackgroundColor(ColorUtil.parseColor(backGroundColor, 0))
            setFontSize(theModel.fontSize)
            // Bold is applied only for the exact string "bold", and secure entry only for "1". Any
            // other value leaves the normal style.
            setFontWeight("bold" == theModel.fontWeight)
            setSecureTextEntry("1" == theModel.securetExtentry)
            // The callback routes every text change and every end-of-edit event into the handlers
            // below.
            callback = getCallBack()
            viewObservable = this@FormTextInputViewModel
        }
        updateView(textValue ?: "")
    }

    override fun onViewDataChange(formViewData: FormViewData<*>) {
        //值发生变化，回写到vm
        textValue = formViewData.value.toString()
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // A null value clears the field to "" rather than leaving the old text.
        updateView(value?.toString() ?: "")
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        return textValue
    }

    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        // Does nothing while no view is attached, because behavior is null.
        behavior?.refreshViewAfterValidate(isLegal, msg)
    }

    override fun constraintCheckOccasion(): ConstraintCheckOccasion {
        // Asks the engine to run ctrlConstraintCheck when the value is fetched.
        return ConstraintCheckOccasion.VALUE_FETCH
    }

    /**
     * A failing default check is returned unchanged. Empty text returns the passing default
     * result, so the regex only ever judges non-empty input. A regex mismatch reports the bean's
     * regexNotice.
     */
    override fun ctrlConstraintCheck(context: GetterMixture?): ValidateResult {
        val defaultCheck = defaultCtrlConstraintCheck(context)
        if (!defaultCheck.isTrue) {
            return defaultCheck
        }
        if (TextUtils.isEmpty(textValue)) {
            return defaultCheck
        }
        return if (!onRegexValidate()) {
            ValidateResult(false, theModel.regexNotice)
        } else {
            ValidateResult.right()
        }
    }

    override fun printContent(limitCharNumber: Int): MutableList<BluePrintContent> {
        val result = mutableListOf<BluePrintContent>()
        // The line is always "title : text". For example, a title "Name" with null text prints
        // "Name : ".
        result.add(BluePrintTextContent("${model.title} : ${textValue ?: ""}"))
        return result
    }

    override fun setProperty(key: String?, value: String?) {
        super.setProperty(key, value)
        // Only "titlecolor" gets handling here beyond what super.setProperty does.
        when (key) {
            "titlecolor" -> setTitlecolor(value)
        }
    }

    private fun setTitlecolor(titlecolor: String?) {
        (behavior as? FormTextInput)?.setTitlecolor(titlecolor)
    }


    private fun updateView(value: String) {
        textValue = value
        behavior?.refresh(FormViewData(textValue))
    }

    /**
     * An empty rule always passes. The listed keys pick a preset RegexUtil check. Any other rule
     * string is used as a custom pattern, so a typo in a preset key becomes a literal regex.
     */
    private fun onRegexValidate(): Boolean {
        if (TextUtils.isEmpty(theModel.verificationRule)) {
            return true
        }
        return when (theModel.verificationRule) {
            "mail" -> {
                /** 邮箱 */
                RegexUtil.getMail(textValue)
            }
            "tels" -> {
                /** 电话 */
                RegexUtil.getTels(textValue)
            }
            "fax" -> {
                /** 传真 */
                RegexUtil.getFax(textValue)
            }
            "qq" -> {
                /** QQ */
                RegexUtil.getQQ(textValue)
            }
            "id" -> {
                /** 身份证 */
                RegexUtil.getID(textValue)
            }
            "zipcode" -> {
                /** 邮编 */
                RegexUtil.getZipcode(textValue)
            }
            "weixin" -> {
                /** 微信 */
                RegexUtil.getWeixin(textValue)
            }
            else -> {
                /** 自定义正则 */
                RegexUtil.getCustomRegex(textValue, theModel.verificationRule)
            }
        }
    }

    private fun getCallBack(): TextInputCallback {
        return object : TextInputCallback {
            override fun textDidChange(text: String?) {
                // Only the exact string "0" fires synchronously. Any other value is parsed to a
                // delay in milliseconds.
                if ("0" == theModel.debounceInterval) {
                    execValueChangeEvent(text)
                } else {
                    //延时执行，防抖动
                    Handler().postDelayed({
                        // When the delay ends, the event is dropped if the host activity is gone,
                        // destroyed or finishing.
                        activity?.let {
                            if (!activity.isDestroyed && !activity.isFinishing) {
                                execValueChangeEvent(text)
                            }
                        }
                    }, SafeParser.safeToLong(theModel.debounceInterval))
                }
            }

            /**
             * Runs the first check only when focus is lost, no check has run yet, and the text is
             * non-empty. Later checks are left to execValueChangeEvent.
             */
            override fun textInputDidEndEdit(text: String?, isFocus: Boolean) {
                //失焦
                if (!isFocus
                    && !hasRegexValidate
                    && !TextUtils.isEmpty(text)
                ) {
                    hasRegexValidate = true
                    val ret = ctrlConstraintCheck(null)
                    setCheckResult(ret.isTrue, ret.message)
                }
            }
        }
    }

    /**
     * valueWillChange fires before textValue is replaced and valueDidChange after it, so listeners
     * see the old value and then the new one. Empty text skips revalidation.
     */
    private fun execValueChangeEvent(text: String?) {
        valueWillChange() //数据变更之前通知
        textValue = text
        valueDidChange() //数据变更之后通知
        if (!TextUtils.isEmpty(text)) {
            if (hasRegexValidate) {
                //已经进行过一次正则判断之后，每次值变化时都执行一次正则
                val ret = ctrlConstraintCheck(null)
                setCheckResult(ret.isTrue, ret.message)
            }
        }
    }
}
