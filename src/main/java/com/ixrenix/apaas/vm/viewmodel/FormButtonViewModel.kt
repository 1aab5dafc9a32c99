/*
 * Drives a form button from its FormButtonBean. setModel copies the function code, text, disabled
 * flag and colors into local fields, and viewDidLoad pushes that state onto a FormButton and wires
 * a debounced click to the "onclicked" event. Later property writes for disabled, color, text and
 * background color update the same fields and repaint the view when one exists, so the state holds
 * both before and after the view loads. A button whose function code the current account lacks is
 * reported as hidden and forced hidden. The button text also serves as the control's simple value
 * through updateValue and fetchValue.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import com.google.android.flexbox.FlexboxLayout
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.ThemeColor
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.common.transform
import com.ixrenix.apaas.vm.model.widget.FormButtonBean
import com.ixrenix.apaas.widget.OnSafeClickListener
import com.ixrenix.apaas.widget.view.ButtonFontWeight
import com.ixrenix.apaas.widget.view.FormButton
import com.ixrenix.apaas.widget.view.FormButtonStyle

class FormButtonViewModel : FormControlViewModel(), SimpleValueProtocol {
    private var functionCode: String? = null
    private var text: String? = null
    private var enable: Boolean = true
    private var bgColor: Int = 0
    private var tintColor: Int = -1

    private fun getTheModel() = model as FormButtonBean


    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        val buttonBean = model as FormButtonBean
        functionCode = buttonBean.functionCode
        text = buttonBean.text
        // Only the exact string "1" disables the button; a null flag reads as "" through check(),
        // so a missing flag leaves it enabled.
        enable = buttonBean.disabled.check() != "1"
        bgColor = buttonBean.bgColor
        tintColor = buttonBean.tintColor
    }

    /**
     * 判断功能code
     */
    private fun isMatchFunction() : Boolean{
        // A null or empty function code means no restriction, so the button is visible to any
        // account.
        if (TextUtils.isEmpty(functionCode)) {
            return true
        }
        // With no logged-in account, a restricted button never matches and stays hidden.
        val userInfo = UserInfo.getAccountInfo() ?: return false

        return userInfo.functionCodes.contains(functionCode)
    }


    override fun setHidden(hidden: String) {
        // When the function code does not match, any requested value is replaced by "1", so a
        // property write cannot reveal the button.
        if (isMatchFunction()) {
            super.setHidden(hidden)
        } else {
            super.setHidden("1")
        }
    }

    override fun isHidden(): Boolean {
        if (isMatchFunction()) {
            return super.isHidden()
        }

        return true
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormButton(context)
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>) {
        val formButton = formViewBehavior as? FormButton
        if (formButton != null) {
            val fontSize = getTheModel().fontSize
            formButton.setTextSize(fontSize.transform())

            val fontWeight = ButtonFontWeight.match(getTheModel().fontWeight)
            formButton.fontWeight = fontWeight

            val iconCode = getTheModel().icon ?: ""
            formButton.setIcon(iconCode)
            formButton.setTitleColor(tintColor)
            formButton.isBorderVisible = getTheModel().canVisibleBorder
            // Readonly and hidden come from the base state, with isHidden already folding in the
            // function-code check.
            formButton.setReadonly(isReadonly())
            formButton.setHidden(isHidden())
            val buttonStyle = FormButtonStyle.match(getTheModel().bgStyle)
            formButton.buttonStyle = buttonStyle
            formButton.setEnabled(enable)
            // This paints bgColor even when the button is disabled; the setEnable call below
            // repaints it gray in that case.
            formButton.setColor(bgColor, tintColor)
            // Padding is requested when the height parses to zero or less, for example "0".
            formButton.setPadding(SafeParser.safeToInt(height) <= 0)

            // The parsed interval is handed to OnSafeClickListener as its debounce interval.
            val debounceInterval = SafeParser.safeToLong(getTheModel().debounceInterval)
            formButton.setOnClickListener(object : OnSafeClickListener(debounceInterval) {
                override fun onSafeClick(v: View?) {
                    // A click runs the "onclicked" event with no argument.
                    execEvent2(getEvent("onclicked"), null)
                }
            })
        }

        // This re-applies the enabled state after the colors are set, giving a disabled button its
        // gray look over the bgColor painted above.
        setEnable(enable)
        // Text is translated only here at load; text set later through properties or values is
        // stored and shown as given.
        setText(text?.translate())
    }

    override fun getFlexParams(): FlexboxLayout.LayoutParams {
        val flexParams = FlexboxLayout.LayoutParams(FlexboxLayout.LayoutParams.WRAP_CONTENT, FlexboxLayout.LayoutParams.WRAP_CONTENT)
        // The button wraps its content with a 5 dp margin on every side.
        val margin = DisplayUtil.dp2px(5f)
        flexParams.setMargins(margin, margin, margin, margin)
        return flexParams
    }
    
    override fun setProperty(property: String, value: String?) {
        // The base class sees every property first; only the cases below add button-specific
        // handling.
        super.setProperty(property, value)
        when(property) {
            "disabled" ->
                setEnable("1" != value.check())
            "color" ->
                setTintColor(value)
            "text" ->
                setText(value)
        }
    }

    override fun getProperty(propertyName: String): String {
        val superProperty = super.getProperty(propertyName)
        val property = when(propertyName){
            "functionCode", "functioncode" -> {
                getTheModel().functionCode
            }
            "text" -> {
                text ?: ""
            }
            "disabled" ->{
                // The live enabled state is reported back as the "0"/"1" flag form.
                if(enable) "0" else "1"
            }
            else -> {
                superProperty
            }
        }
        // A null from the model or the base becomes "".
        return property ?: ""
    }

    override fun setBackgroundColor(color: String?) {
        super.setBackgroundColor(color)
        // bgColor is kept in step with the base so later enable toggles repaint with the new
        // background.
        bgColor = ColorUtil.parseColor(color, bgColor)

        (behavior as? FormButton)?.setColor(bgColor, tintColor)
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // Any value is stringified, and null becomes empty text.
        val value = value?.toString() ?: ""
        setText(value)
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        return text
    }

    private fun setEnable(enable: Boolean) {
        this.enable = enable
        (behavior as? FormButton)?.let {
            it.setEnabled(enable)
            // A disabled button shows a flat light gray background with a white title; bgColor and
            // tintColor are kept untouched so re-enabling restores them.
            if(!enable){
                it.setTitleColor(Color.WHITE)
                it.setColor(ThemeColor.flatLightGray(), Color.WHITE)
            }else{
                it.setTitleColor(tintColor)
                it.setColor(bgColor, tintColor)
            }
        }
    }

    private fun setText(text: String?) {
        this.text = text
        // A null text refreshes the view with "".
        behavior?.refresh(FormViewData(text ?: ""))
    }

    private fun setTintColor(color: String?) {
        // Only the title color is repainted here; the background pair picks up the new tint on the
        // next enable change or background color change.
        tintColor = ColorUtil.parseColor(color, tintColor)
        (this.behavior as? FormButton)?.setTitleColor(tintColor)
    }
}

/** A property value as compared with the flags: null reads as "". */
private fun String?.check(): String = this ?: ""
