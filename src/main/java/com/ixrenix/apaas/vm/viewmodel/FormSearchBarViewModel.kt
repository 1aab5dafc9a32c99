/*
 * Backs a search-box form control. setModel copies the history flag and the initial text from a
 * FormSearchBarBean, initView creates a FormSearchView, and viewDidLoad connects the view's
 * listener. The current text lives in textValue. That field is shared by the view callbacks, the
 * engine setters (updateValue, updateControlValue) and the getters (fetchValue,
 * fetchControlValue). Setters push the text back into the view through behavior.refresh. Only a
 * search submitted from the view fires onValueChangeListener.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.text.TextUtils
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.FormViewModel
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.FCControlProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.uiflycode.model.FCGetter
import com.ixrenix.apaas.engine.uiflycode.model.FCSetter
import com.ixrenix.apaas.utils.translate
import com.ixrenix.apaas.vm.model.widget.FormSearchBarBean
import com.ixrenix.apaas.vm.protocol.FilterContentCtrl
import com.ixrenix.apaas.vm.protocol.FilterItemType
import com.ixrenix.apaas.widget.view.FormSearchView

class FormSearchBarViewModel: FormViewModel(), SimpleValueProtocol, FCControlProtocol, FilterContentCtrl {
    var historyenable: String? = null
    /**
     * Getters report a null text as "", so callers never receive null from this control.
     */
    private var textValue: String? = null

    override var filterItemType: FilterItemType = FilterItemType.MIN_LESS_THAN_SCREEN

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
       return super.clone()
    }

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        // The cast throws ClassCastException if any other ControlBean subtype is passed in.
        val bean = model as FormSearchBarBean
        historyenable = bean.historyEnable
        textValue = bean.value

    }

    override fun initView(context: Context): FormViewBehavior<*> {
        return FormSearchView(context)
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>) {
        val formSearchView = formViewBehavior as FormSearchView
        formSearchView.setHint(translate(placeholder))
        // onSearch stores the text and notifies the value-change listener. updateValue only stores
        // it, so text typed without searching changes what the getters return but fires no change
        // event.
        formSearchView.setOnSearchListener(object : FormSearchView.OnSearchListener{
            override fun onSearch(content: String?) {
                textValue = content
                onValueChangeListener?.onValueChange(textValue, "")
            }
            override fun updateValue(value: String?) {
                this@FormSearchBarViewModel.textValue = value
            }
        })
        // Restores text that was set through setModel or a setter before the view was created. A
        // null or empty text leaves the view as it is.
        if (!TextUtils.isEmpty(textValue)) {
            formSearchView.setValue(textValue)
        }
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // Non-string values are ignored, so textValue keeps its previous content.
        if (value is String){
            textValue = value
            updateView()
        }
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        return textValue ?: ""
    }

    override fun fetchControlValue(getter: FCGetter?): Any? {
        return textValue ?: ""
    }

    override fun updateControlValue(value: Any?, setter: FCSetter?) {
        if (value is String) {
            textValue = value
            updateView()
        }
    }

    private fun updateView() {
        // When behavior is null only textValue changes. viewDidLoad later shows the text if it is
        // not empty.
        behavior?.refresh(FormViewData(textValue))
    }

}
