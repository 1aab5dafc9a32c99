/*
 * Backs a pie chart control. setModel copies the title, the data and any non-blank numeric
 * settings from the bean into one XcPieOption, which initView passes to the XcPieView. viewDidLoad
 * draws that option and then runs the onload event only if it has a handler. updateValue parses a
 * JSON list of slices into the option's data, and fetchValue writes the data back out as JSON.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quarora.apaas.widget.xchart.view.XcPieOption
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.utils.StringUtil
import com.ixrenix.apaas.vm.model.widget.FormXcPieBean
import com.ixrenix.apaas.widget.view.chart.XcPieView

class FormXcPieViewModel : FormControlViewModel(), SimpleValueProtocol{
    private var onLoadEvent: EventTriggerBean? = null
    private val option = XcPieOption()

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        val pieBean = model as FormXcPieBean
        option.title = pieBean.title
        // Blank strings leave the option's defaults in place. Non-blank ones must be whole numbers
        // such as "50", since toInt throws on anything else.
        if (StringUtil.isNotBlank(pieBean.hollow)) {
            option.hollow = pieBean.hollow!!.toInt()
        }
        if (StringUtil.isNotBlank(pieBean.palette)) {
            option.palette = pieBean.palette!!
        }
        if(StringUtil.isNotBlank(pieBean.showlegend)) {
            option.showlegend = pieBean.showlegend!!.toInt()
        }
        if(StringUtil.isNotBlank(pieBean.showpercentage)) {
            option.showpercentage = pieBean.showpercentage!!.toInt()
        }
        option.data = pieBean.data

        onLoadEvent = getEvent("onload")
    }

    override fun initView(context: Context?): FormViewBehavior<*>? {
        // Although the signature allows null, a null context throws at the !! instead of producing
        // a view.
        return XcPieView(context!!, option)
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<Any>) {
        super.viewDidLoad(formViewBehavior)
        formViewBehavior.refresh(FormViewData(option))
        // Unlike the other chart models here, an onload event with a null or empty handler is not
        // executed.
        onLoadEvent?.let { if(it.handler?.isNotEmpty() == true) execEvent2(it) }
    }

    override fun viewWillDisplay() {
        super.viewWillDisplay()
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        // Whatever the component, any non-null value replaces the whole data set; null is ignored.
        val component = propertyMixture?.component
        value?.let {
            handleData(value)
        }
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        return fetchData()
    }

    private fun handleData(value: Any) {
        // The title is copied onto the option again on every update, before the redraw.
        option.title = title
        // Each element becomes a DataStruct. With no try block here, a parse error propagates to
        // the caller of updateValue.
        val list: MutableList<XcPieOption.DataStruct> = Gson().fromJson(value.toString(),
            object : TypeToken<MutableList<XcPieOption.DataStruct>>() {}.type)
        option.apply {
            data = list
        }
        behavior?.refresh(FormViewData(option))
    }

    private fun fetchData(): String {
        // Unlike the bar chart, empty data is not turned into an empty string; Gson writes the
        // list as it stands.
        return Gson().toJson(option.data)
    }
}
