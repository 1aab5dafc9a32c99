/*
 * Feeds a combined line-and-bar chart from three kinds of update. One is a single component's JSON
 * rows, one is a setter mixture whose properties name components, and one is flycode array rows
 * whose rule keys map to components. Each path gathers one string list per component and treats
 * the component "xaxis" as the category axis and every other component as a series. It then orders
 * the series with sortSeries, builds the bar and line lists against option, and redraws.
 * viewDidLoad draws whatever xcLineBarData holds and then fires any onload event. The
 * array-container queries answer with empty results.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.text.TextUtils

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.UpdateValue
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayContainerRowVM
import com.ixrenix.apaas.engine.bizuiengine.protocol.ArrayControlFCProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.ComplexValueProtocol
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.engine.form.model.FormIndexPath
import com.ixrenix.apaas.engine.uiflycode.model.FCArrayControlValueSetter
import com.ixrenix.apaas.vm.model.widget.FormXcLineBarBean
import com.ixrenix.apaas.widget.view.chart.XcLineBarView
import com.ixrenix.apaas.widget.xchart.linebar.XcLineBarData
import com.ixrenix.apaas.widget.xchart.linebar.XcLineBarOption

/**
 * Layout settings from the model live in option, while the series live in xcLineBarData, which a
 * list update rebuilds from scratch and a single-value update adds its one component to.
 */
class FormXcLineBarViewModel : FormControlViewModel(), SimpleValueProtocol,
    ComplexValueProtocol, ArrayControlFCProtocol {
    private var onLoadEvent: EventTriggerBean? = null
    private val option = XcLineBarOption()
    private val gson = Gson()
    /**
     * Null until the first update. handleData reuses the existing instance, while handleFCData and
     * handleData2 replace it.
     */
    private var xcLineBarData: XcLineBarData? = null

    override fun initView(context: Context): FormViewBehavior<*> {
        return XcLineBarView(context, option)
    }

    @Throws(CloneNotSupportedException::class)
    override fun clone(): Any {
        return super.clone()
    }


    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>) {
        super.viewDidLoad(formViewBehavior)
        (formViewBehavior as XcLineBarView).refresh(FormViewData(xcLineBarData))
        onLoadEvent?.let { execEvent2(it) }
    }

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        val bean = model as FormXcLineBarBean
        option.title = bean.title
        option.showlegend = bean.showlegend
        option.showxaxis = bean.showxaxis
        option.showyaxis = bean.showyaxis
        option.showreflines = bean.showreflines
        option.palette = bean.palette
        option.slanted = bean.slanted
        option.barOption = bean.barOption
        option.lineOption = bean.lineOption
        onLoadEvent = getEvent("onload")
    }

    override fun fetchValue(propertyMixture: GetterPropertyMixture?): String {
        return fetchData("")
    }

    // Collects the values of one component from a JSON list of row maps; "xaxis" feeds the x axis
    private fun handleData(component: String?, value: Any?) {
        // Without a component name the rows cannot be matched, so the call does nothing and
        // nothing is redrawn.
        if (component.isNullOrEmpty() || value == null) return
        try {
            // value must be a JSON array of objects, such as [{"xaxis":"Jan","sales":3}]. Gson
            // reads untyped numbers as doubles, so 3 becomes "3.0" after toString.
            val data = gson.fromJson<List<Map<String, Any>>>(value.toString(),
                object : TypeToken<List<Map<String, Any>>>() {}.type)
            if (data == null) return
            // The x axis and series of earlier calls are kept; this call replaces only its own.
            xcLineBarData = xcLineBarData ?: XcLineBarData()
            val xAxisValues = mutableListOf<String>()
            // Copies the earlier series into a mutable map keyed by series name, so this
            // component's list can be added or replaced. The !! calls require every stored series
            // to have a name and values.
            val yAxisValuesMap = xcLineBarData!!.yAxisValueList.orEmpty().associateTo(mutableMapOf<String, List<String>>()) { it.series!! to it.values!! }
            data.forEach {
                // Rows that lack the component are skipped, so the list can be shorter than the
                // row count. A JSON null stored under the key is added as the text "null".
                if (it.containsKey(component)) {
                    xAxisValues.add(it[component].toString())
                }
                // Example: with component "sales" and rows
                // [{"xaxis":"Jan","sales":3},{"xaxis":"Feb"}], the map ends with sales -> ["3.0"],
                // and the x axis keeps its earlier values.
                if ("xaxis" == component) {
                    xcLineBarData!!.xAxisValues = xAxisValues
                } else {
                    yAxisValuesMap[component] = xAxisValues
                }
            }
            // When no row holds the component this returns without a refresh, but with rows present
            // an "xaxis" call has already emptied the x axis.
            if (xAxisValues.isEmpty()) {
                return
            }
            // The sorted series replace the stored list before the bar and line lists are rebuilt
            // from them using the current option.
            xcLineBarData!!.yAxisValueList = xcLineBarData!!.sortSeries(yAxisValuesMap)
            xcLineBarData!!.generateBarAndLineList(option)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Also reached after a parse error, which redraws the previous data.
        updateView()
    }

    /**
     * Rule keys name the fields read from each row, and rule components name what those fields
     * become. Rules missing either are ignored, and with no usable rule the chart is left as it
     * is.
     */
    private fun handleFCData(setter: FCArrayControlValueSetter, values: List<Map<String, Any?>>) {
        setter.rules ?: return
        val componentList = mutableListOf<String>()
        val key2Component = mutableMapOf<String, String>()
        setter.rules!!.forEach {
            val component = it.component
            if (component.isNullOrEmpty() || it.key.isNullOrEmpty()) {
                return@forEach
            }
            componentList.add(it.key!!)
            key2Component[it.key!!] = component
        }
        if (componentList.isEmpty()) return
        xcLineBarData = XcLineBarData()
        val yAxisValues = mutableMapOf<String, MutableList<String>>()
        componentList.forEach {
            val tempValues = mutableListOf<String>()
            // Rows whose value for the key is null or absent are skipped, so lists can differ in
            // length. Values must already be strings for the cast to succeed.
            values.forEach { value ->
                val v = value[it] as String?
                if (v != null) {
                    tempValues.add(v)
                }
            }
            // Example: rules {key "m", component "xaxis"} and {key "s", component "sales"} over
            // rows [{"m":"Jan","s":"3"}] give x axis ["Jan"] and series sales -> ["3"]. Two keys
            // mapped to the same component leave only the later list.
            val component = key2Component[it] ?: return@forEach
            if ("xaxis" == component) {
                xcLineBarData!!.xAxisValues = tempValues
            } else {
                yAxisValues[component] = tempValues
            }
        }
        xcLineBarData!!.yAxisValueList = xcLineBarData!!.sortSeries(yAxisValues)
        xcLineBarData!!.generateBarAndLineList(option)
        updateView()
    }

    /**
     * Builds the chart the same way as handleFCData, but keys and components come from the
     * mixture's properties. Each protocol name is the row key and its control's component is the
     * target; properties without a protocol or a component are skipped.
     */
    private fun handleData2(setterMixture: SetterMixture?, values: List<Map<String, Any?>>) {
        setterMixture ?: return
        val componentList = mutableListOf<String>()
        val key2Component = mutableMapOf<String, String>()
        setterMixture.properties.forEach {
            val protocol = it.protocol ?: return@forEach
            val component = protocol.ctrl.component
            if (!TextUtils.isEmpty(component)) {
                componentList.add(protocol.name)
                key2Component[protocol.name] = component
            }

        }
        if (componentList.isEmpty()) return
        xcLineBarData = XcLineBarData()
        val yAxisValues = mutableMapOf<String, MutableList<String>>()
        componentList.forEach {
            val tempValues = mutableListOf<String>()
            values.forEach { value ->
                val v = value[it] as String?
                if (v != null) {
                    tempValues.add(v)
                }
            }
            val component = key2Component[it] ?: return@forEach
            if ("xaxis" == component) {
                xcLineBarData!!.xAxisValues = tempValues
            } else {
                yAxisValues[component] = tempValues
            }
        }
        xcLineBarData!!.yAxisValueList = xcLineBarData!!.sortSeries(yAxisValues)
        xcLineBarData!!.generateBarAndLineList(option)
        updateView()
    }


    private fun fetchData(component: String): String {
        return ""
    }


    private fun updateView() {
        behavior?.refresh(FormViewData(xcLineBarData))
    }

    override fun updateValue(value: Any?, propertyMixture: SetterPropertyMixture?) {
        if (value == null) return
        val component = propertyMixture?.component ?: ""
        // value must be a String; anything else makes this cast throw before handleData's catch is
        // reached.
        handleData(component, value as String)
    }

    override fun updateValue(value: UpdateValue, setterMixture: SetterMixture?) {
        // Reads the value stored under the mixture's key name and converts it to row maps. If the
        // conversion gives null, an empty row list is used, which still resets the chart to empty
        // lists when any property has a component.
        val values = value.fetchMetaValue<Any>(setterMixture?.keyName ?: "")
        handleData2(setterMixture, UpdateValue(values).convertToList() ?: emptyList<Map<String, Any?>>())
    }

    override fun updateList(rowsData: Array<out Map<*, *>>?, setter: FCArrayControlValueSetter?) {
        rowsData ?: return
        setter ?: return
        // Both the rows and a setter are required; a null conversion result also leaves the chart
        // unchanged.
        val values = UpdateValue(rowsData).convertToList() ?: return
        handleFCData(setter, values)
    }

    /**
     * These array-container queries return a new empty path and new empty lists on every call, so
     * no row view models are ever reported.
     */
    override fun getFocusFormIndexPath(): FormIndexPath {
        return FormIndexPath()
    }

    override fun getCurrentRowVMs(): MutableList<ArrayContainerRowVM> {
        return mutableListOf()
    }

    override fun getTotalRowVMs(): MutableList<ArrayContainerRowVM> {
        return mutableListOf()
    }
}
