/*
 * A multi-line text input control whose text lives in textValue. setModel seeds it, viewDidLoad
 * configures the FormTextInputArea and installs a TextInputCallback, and typing then updates
 * textValue with observer notifications and refreshes the length tip. updateValue and
 * onViewDataChange also write textValue, but without notifications. ctrlConstraintCheck adds a
 * max-length rule on top of the default check, and printContent emits one "title : text" line.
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
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.model.widget.FormTextInputAreaBean
import com.ixrenix.apaas.vm.protocol.BluePrintContent
import com.ixrenix.apaas.vm.protocol.BluePrintContentProtocol
import com.ixrenix.apaas.vm.protocol.BluePrintTextContent
import com.ixrenix.apaas.vm.protocol.TextAlign
import com.ixrenix.apaas.vm.protocol.TextContentCtrl
import com.ixrenix.apaas.widget.view.input.FormTextInputArea
import com.ixrenix.apaas.widget.view.input.TextInputCallback

/**
 * 文本输入多行数据模型
 */
class FormTextInputAreaViewModel: FormControlViewModel(),
        SimpleValueProtocol,
        ConstraintCheckProtocol,
        BluePrintContentProtocol,
        TextContentCtrl {

    override var textValue: String? = null
    override var fontSize = 14
    override var alignment = TextAlign.Left

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        return super.clone()
    }

    private fun getTheModel(): FormTextInputAreaBean {
        return this.model as FormTextInputAreaBean
    }

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        // A null or empty model value becomes "", so textValue is non-null once the model is set.
        this.textValue = if (model.getValue().isNullOrEmpty()) "" else model.getValue()
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormTextInputArea(context, this.getMode(), 1)
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>) {
        val formTextInputArea = formViewBehavior as? FormTextInputArea
        formTextInputArea?.setRequired(this.isRequired())
        formTextInputArea?.setReadonly(this.isReadonly())
        formTextInputArea?.setPlaceholder(this.getPlaceholder()?.translate())
        formTextInputArea?.setLinesConstraint(this.getTheModel().getMinRowNumber(), this.getTheModel().getMaxRowNumber())
        formTextInputArea?.setBackgroundColor(this.getBackGroundColor())
        formTextInputArea?.setFontSize(this.getTheModel().fontSize)
        formTextInputArea?.setFontWeight("bold" == this.getTheModel().fontWeight)
        formTextInputArea?.setTitle(this.getTitle())
        formTextInputArea?.viewObservable = this
        formTextInputArea?.callback = this.getCallback()
        // Seeds the view with the current text before the tip is computed from that same text.
        formTextInputArea?.refresh(FormViewData(this.textValue ?: ""))
        // Returning false leaves every key event unconsumed, so the edit text's normal key
        // handling still runs.
        formTextInputArea?.getAreaEditText()?.setOnKeyListener { _, _, _ -> false }
        this.updateTip()
    }

    override fun onViewDataChange(formViewData: FormViewData<*>) {
        // 跟新模型数据
        this.textValue = formViewData.getValue().toString()
    }

    /**
     * 约束检查
     */
    override fun ctrlConstraintCheck(context: GetterMixture?): ValidateResult {
        val constraintCheck = this.defaultCtrlConstraintCheck(context)
        // 最大长度检查
        return when {
            // An empty text that passes the default check returns that result without a length
            // check, and a failing default check is returned as is; only non-empty, passing text
            // is measured.
            constraintCheck.isTrue() && this.textValue.isNullOrEmpty().not() -> {
                // 约束检查通过且不为空，才进行长度的判断
                this.maxLengthValidate()
            }
            else -> constraintCheck
        }
    }

    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        this.behavior?.refreshViewAfterValidate(isLegal, msg)
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // Null becomes "". updateView stores the text and refreshes the view, but fires no change
        // events and leaves the tip untouched.
        val value = value?.toString() ?: ""
        this.updateView(value)
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        return this.textValue
    }

    /**
     * 获取蓝牙打印信息
     * @param limitCharNumber 最大可显示字符
     * @return 可打印内容列表
     */
    override fun printContent(limitCharNumber: Int): MutableList<BluePrintContent> {
        val array = mutableListOf<BluePrintContent>()
        // For example, title "Note" with null text prints "Note : ".
        array.add(BluePrintTextContent("${this.model.getTitle()} : ${this.textValue ?: ""}"))
        return array
    }

    /**
     * 设置自定义属性
     * @param key 字段名
     * @param value 值
     */
    override fun setProperty(key: String?, value: String?) {
        super.setProperty(key, value)
        when (key) {
            "titlecolor" -> this.setTitlecolor(value) // 切换视图的标题色
        }
    }

    /**
     * 切换视图的标题色
     */
    private fun setTitlecolor(titlecolor: String?) {
        (this.behavior as? FormTextInputArea)?.setTitlecolor(titlecolor)
    }

    private fun updateView(value: String) {
        this.textValue = value
        this.behavior?.refresh(FormViewData(this.textValue))
    }

    private fun getCallback(): TextInputCallback {
        return object: TextInputCallback {
            override fun textDidChange(text: String?) {
                this@FormTextInputAreaViewModel.valueWillChange()
                // Null text is stored as "", and the tip is refreshed after observers have been
                // told.
                this@FormTextInputAreaViewModel.textValue = text ?: ""
                this@FormTextInputAreaViewModel.valueDidChange()
                this@FormTextInputAreaViewModel.updateTip()
            }

            override fun textInputDidEndEdit(text: String?, isFocus: Boolean) {
                // The tip is refreshed only when isFocus is true; when it is false, nothing
                // happens.
                if (isFocus.not()) {
                    return
                }
                this@FormTextInputAreaViewModel.updateTip()
            }

        }
    }

    private fun maxLengthValidate(): ValidateResult {
        val curLength = this.textValue?.length ?: 0
        // With a max of 10, a length of 12 gives count -2, which is invalid with "<title>的长度超出限制";
        // a length of 10 gives 0, which is valid with an empty message.
        val count = this.getTheModel().getMaxLengthNumber() - curLength
        // A null or blank title falls back to "默认" in the message.
        val title = this.model.getTitle().takeIf { !it.isNullOrBlank() } ?: "默认"
        val alertMsg = if (count < 0) "${title}的长度超出限制" else ""
        return ValidateResult(count >= 0, alertMsg)
    }

    private fun updateTip() {
        // 默认长度或只读时不展示长度信息
        val isDefaultLength = this.getTheModel().isDefaultLength()
        // Passing true hides the counter; nothing is measured in these cases.
        if (isDefaultLength || this.isReadonly()) {
            (this.behavior as? FormTextInputArea)?.refreshTip(true)
            return
        }
        val length: Int = this.textValue?.length?: 0
        // For example, 5 characters against a max of 200 shows "5/200", and 201 characters sets
        // the over-limit flag.
        val tip = "$length/${this.getTheModel().getMaxLengthNumber()}"
        (this.behavior as? FormTextInputArea)?.refreshTip(false, length > this.getTheModel().getMaxLengthNumber(), tip)
    }
}
