/*
 * Backs a check button whose value is one of two strings: checkValue, which defaults to "1" when
 * blank, and uncheckValue, which defaults to "". setModel resolves both strings and then derives
 * the initial status from the model value. viewDidLoad configures the view for its style and
 * records each user toggle between valueWillChange and valueDidChange. updateValue snaps any value
 * other than checkValue to uncheckValue, and the view is always refreshed with whether the status
 * equals checkValue.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.base.component.viewmodel.ViewStyle
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.model.widget.FormCheckButtonBean
import com.ixrenix.apaas.vm.protocol.FilterContentCtrl
import com.ixrenix.apaas.vm.protocol.FilterItemType
import com.ixrenix.apaas.widget.view.checkbox.FormCheckButtonView

class FormCheckButtonViewModel : FormControlViewModel(), SimpleValueProtocol, FilterContentCtrl {
    override var filterItemType: FilterItemType = FilterItemType.MIN_LARGE
    private var checkValue: String? = null
    private var uncheckValue: String? = null
    private var checkStatus: String? = null // 实时状态值
    private var text: String? = null

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        val checkButtonBean = model as FormCheckButtonBean
        text = checkButtonBean.text

        // A blank check value falls back to "1", so a model value of "1" checks the box.
        checkValue = if (TextUtils.isEmpty(checkButtonBean.checkValue)) {
            "1"
        } else {
            checkButtonBean.checkValue
        }

        uncheckValue = if (TextUtils.isEmpty(checkButtonBean.uncheckValue)) {
            ""
        } else {
            checkButtonBean.uncheckValue
        }

        // This must follow the two assignments above, since getInitialValue compares against
        // checkValue.
        checkStatus = getInitialValue()
    }


    override fun initView(context: Context): FormViewBehavior<*> {

        // Sheet and Filter styles are passed on explicitly, and any other style uses the default
        // constructor.
        return when (viewStyle) {
             ViewStyle.Sheet -> {
                 FormCheckButtonView(context, ViewStyle.Sheet)
             }
            ViewStyle.Filter -> {
                 FormCheckButtonView(context, ViewStyle.Filter)
             }
            else -> FormCheckButtonView(context)
        }

    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>) {
        val checkButtonView = formViewBehavior as FormCheckButtonView
        checkButtonView.setText(text?.translate())
        checkButtonView.setOnCheckChangeListener { checked ->
            valueWillChange()
            // The status is set between the will and did notifications, so listeners can observe
            // the value before and after the toggle.
            checkStatus = if (checked) checkValue else uncheckValue
            valueDidChange()
        }
        if(viewStyle == ViewStyle.Sheet){
            checkButtonView.setGravity(Gravity.CENTER)
        }
        checkButtonView.setReadonly(isReadonly())
        checkButtonView.setBackgroundColor(ColorUtil.parseColor(backGroundColor))

        updateView()
    }

    override fun isSelfAdaption(): Boolean {
        return true
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // Matching uses equality on Any?, so with checkValue "1" a String "1" checks the box while
        // an Int 1 or "yes" unchecks it.
        checkStatus = if (checkValue == value) checkValue else uncheckValue
        updateView()
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        // A null status reads as the unchecked value.
        return checkStatus ?: uncheckValue
    }

    private fun updateView() {
        // The view receives a Boolean that is true only when the status equals checkValue.
        behavior?.refresh(FormViewData(checkValue == checkStatus))
    }

    private fun getInitialValue(): String {
        // The model value is evaluated as an expression, and its result is then matched against
        // checkValue exactly as updateValue does.
        val value = parseLogicExpressionNoException(model.value)
        val status =
            if (checkValue == value) checkValue else uncheckValue
        return status!!
    }
}
