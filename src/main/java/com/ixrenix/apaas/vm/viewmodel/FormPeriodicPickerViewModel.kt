/*
 * Backs a periodic-picker form control by keeping the picked text in selectedValue and pushing it
 * to the view through updateView. setModel seeds that value from the model, and the cast in
 * theModel means setModel must run before the view methods. User picks come in through the view
 * callback between valueWillChange and valueDidChange(true). Values written from outside through
 * updateValue and values read through fetchValue both pass through PeriodicPickerFormatValueUtil,
 * using the model's combined unit and the BRIEF format.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ConstraintCheckProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.vm.model.widget.FormPeriodicPickerBean
import com.ixrenix.apaas.widget.view.periodicpicker.FormPeriodicPickerView
import com.ixrenix.apaas.widget.view.periodicpicker.PeriodicPickerCombinedUnit
import com.ixrenix.apaas.widget.view.periodicpicker.PeriodicPickerFormat
import com.ixrenix.apaas.widget.view.periodicpicker.PeriodicPickerFormatValueUtil

class FormPeriodicPickerViewModel : FormControlViewModel(),SimpleValueProtocol,ConstraintCheckProtocol{


    /**
     * An empty string means nothing has been picked, and the value is never null.
     */
    private var selectedValue = ""

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    private val theModel: FormPeriodicPickerBean
        get() = this.model as FormPeriodicPickerBean

    override fun setModel(model: ControlBean?) {
        super.setModel(model)
        // A null model value becomes an empty string, and a model that is not a
        // FormPeriodicPickerBean makes the cast throw.
        selectedValue = (model as FormPeriodicPickerBean).value?:""
    }

    override fun initView(context: Context): FormViewBehavior<*> {
        val mode = this.theModel.mode
        return FormPeriodicPickerView(context,mode)
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>?) {
        val pickerView = formViewBehavior as FormPeriodicPickerView
        pickerView.setTitle(title)
        pickerView.setReadonly(isReadonly)
        pickerView.setRequired(isRequired)

        val text = placeholder
        // A null or blank placeholder falls back to a fixed default prompt.
        val temp = if (text.isNullOrBlank()) "请选择" else text
        pickerView.setPlaceHolder(temp)
        // The model's combinedUnit and format strings are matched to enum values before they reach
        // the view.
        pickerView.setCombinedUnit(PeriodicPickerCombinedUnit.match(theModel.combinedUnit).value)
        pickerView.setFormat(PeriodicPickerFormat.match(theModel.format).value)

        pickerView.setViewObservable(this)
        // Text from the view is stored as it arrives; formatting happens only later in fetchValue.
        pickerView.setCallBack(object :FormPeriodicPickerView.CallBack  {
            override fun onCallBack(text: String) {
                valueWillChange()
                selectedValue = text
                valueDidChange(true)
            }
        })

        // The refresh at the end makes the view show the value that setModel seeded.
        updateView()
    }


    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // A null value is turned into an empty string before formatting, and the view is refreshed
        // straight away.
        selectedValue = getDateString((value?:"").toString(),PeriodicPickerCombinedUnit.match(theModel.combinedUnit).value,PeriodicPickerFormat.BRIEF.value)
        updateView()
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String? {
        // The stored text is re-formatted on every read.
        return getDateString(selectedValue,PeriodicPickerCombinedUnit.match(theModel.combinedUnit).value,PeriodicPickerFormat.BRIEF.value)
    }


    override fun setCheckResult(isLegal: Boolean, msg: String?) {
        this.behavior?.refreshViewAfterValidate(isLegal,msg)
    }

    override fun setProperty(key: String?, value: String?) {
        // The parent handles generic keys first; "titlecolor" is also forwarded to the view.
        super.setProperty(key, value)
        when(key){
            "titlecolor" -> {
                 setTitlecolor(value)
            }
        }

    }

    private fun setTitlecolor(titlecolor: String?) {
        // If behavior is not a picker view, the colour is ignored.
        if (behavior is FormPeriodicPickerView) {
            (behavior as FormPeriodicPickerView).setTitlecolor(titlecolor)
        }
    }

    private fun updateView(){
        this.behavior?.refresh(FormViewData(selectedValue))
    }

    private fun getDateString(value:String,combinedUnit:String,format:String)  = PeriodicPickerFormatValueUtil.formatDateValueToText(value,combinedUnit,format)

}
