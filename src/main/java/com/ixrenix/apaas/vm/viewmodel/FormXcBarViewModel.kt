/*
 * Drives a bar chart from a form control model. setModel copies the bean's settings and data into
 * one XcBarOption, and initView hands that same object to the XcBarView; viewDidLoad draws it and
 * then fires any onload event. Later value updates replace only the option's data, parsed either
 * from row maps or from a JSON list of BarChartData, and then redraw through the attached
 * behavior. fetchValue serializes that same data back to JSON. Because the view and this class
 * share one option object, every change made here shows on the next refresh.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.uiflycode.model.FCSetter
import com.ixrenix.apaas.vm.model.widget.FormXcBarBean
import com.ixrenix.apaas.widget.view.chart.XcBarView
import com.ixrenix.apaas.widget.xchart.bar.BarChartData
import com.ixrenix.apaas.widget.xchart.bar.XcBarOption

class FormXcBarViewModel : FormControlViewModel(), SimpleValueProtocol {
    private var onLoadEvent: EventTriggerBean? = null
    /**
     * Created once and never reassigned, so the view built in initView and every later update work
     * on the same instance.
     */
    private val option: XcBarOption = XcBarOption()

    override fun initView(context: Context): FormViewBehavior<*> {
        return XcBarView(context, option)
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }


    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>) {
        super.viewDidLoad(formViewBehavior)
        (formViewBehavior as XcBarView).refresh(FormViewData(option))
        onLoadEvent?.let { execEvent2(it) }
    }

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        val bean = model as FormXcBarBean
        option.title = bean.title
        option.color = bean.color
        option.style = bean.color
        option.direction = bean.direction
        option.showxaxis = bean.showxaxis
        option.showyaxis = bean.showyaxis
        option.showvalue = bean.showvalue
        option.marktitle = bean.marktitle
        option.markvalue = bean.markvalue
        option.datatitle = bean.datatitle
        option.data = bean.data
        // Null when the model defines no onload event; viewDidLoad then only refreshes.
        onLoadEvent = getEvent("onload")
    }

    /**
     * The mixture is ignored: the result is the current data as JSON, or an empty string when
     * there is none.
     */
    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        return fetchData("")
    }

    // Accepts either an array of row maps (series0/xaxis) or a JSON list of BarChartData
    private fun handleData(component: String, value: Any) {
        try {
            // Example: a map with series0 "12" and xaxis "Mon" yields one BarChartData named "Mon"
            // with value "12". Elements that are not maps are skipped, and a missing key becomes
            // an empty string. A non-string entry makes the cast throw, and the catch below leaves
            // the previous data in place.
            if (value is Array<*>) {
                val list: MutableList<BarChartData> = mutableListOf()
                value.forEach {
                    if (it is Map<*, *>) {
                        val barChartData = BarChartData()
                        val value = if (it["series0"] == null) "" else it["series0"] as String
                        val name = if (it["xaxis"] == null) "" else it["xaxis"] as String
                        barChartData.name = name
                        barChartData.value = value
                        list.add(
                            barChartData
                        )
                    }
                }
                option.data = list
            } else {
                // Any other value is parsed from its string form. A JSON null parses to a null
                // list, which clears the data.
                val list: MutableList<BarChartData>? =
                    Gson().fromJson(value.toString(), object : TypeToken<MutableList<BarChartData>>() {}.type)
                option.data = list
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This runs even after a parse failure, redrawing whatever data the option still holds.
        updateView()
    }

    private fun fetchData(component: String): String {
        // A null list and an empty list both give an empty string rather than "[]".
        return if (option.data?.isNotEmpty() == true) {
            Gson().toJson(option.data)
        } else ""
    }

    private fun updateView() {
        // Skipped when no behavior is set; the data stays in option and is drawn by the refresh in
        // viewDidLoad.
        behavior?.refresh(FormViewData(option))
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        if (value == null) return
        val component = propertyMixture?.component ?: ""
        handleData(component, value)
    }

    override fun updateControlValue(value: Any?, setter: FCSetter?) {
        // Flycode setters supply no component, so only the value's shape decides how it is parsed.
        value?:return
        handleData("", value)
    }
}
