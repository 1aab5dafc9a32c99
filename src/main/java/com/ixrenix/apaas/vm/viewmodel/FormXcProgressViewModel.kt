/*
 * Drives a progress chart form control from a single mutable XcProgressOption that both the model
 * and the XcProgressView share. setModel copies the bean into that option, filling in defaults,
 * turning the style and template strings into numeric codes, and sorting the colormap by limit.
 * initView gives the view the same option instance, so viewDidLoad and updateView only need to
 * change fields and call refresh. Values come in through updateValue and go out through
 * fetchValue, and the protocol component picks one of three shapes: the reference value alone,
 * both values as JSON ("fullvalue"), or the plain value.
 */
package com.ixrenix.apaas.vm.viewmodel

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.quarora.apaas.widget.xchart.view.XcProgressOption
import com.ixrenix.apaas.base.component.FormViewBehavior
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.view.FormViewData
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.GetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture
import com.ixrenix.apaas.engine.bizuiengine.protocol.SimpleValueProtocol
import com.ixrenix.apaas.vm.model.widget.FormXcProgressBean
import com.ixrenix.apaas.widget.view.chart.XcProgressView
import java.util.Collections

class FormXcProgressViewModel:FormControlViewModel(),SimpleValueProtocol {
    private val option = XcProgressOption()
    public override fun clone(): Any {
        return super<FormControlViewModel>.clone()
    }

    override fun setModel(model: ControlBean) {
        super.setModel(model)
        model as FormXcProgressBean
        option.title = model.title
        // A null or blank value becomes "0" and a null or blank reference value becomes "-1",
        // which are the same defaults updateView uses.
        option.value = model.value?.takeIf { it.isNotBlank() } ?: "0"
        option.refValue = model.refvalue?.takeIf { it.isNotBlank() } ?: "-1"
        option.unit = if (TextUtils.isEmpty(model.unit)) "" else model.unit
        option.decimalDigits = model.decimalDigits?.takeIf { it.isNotBlank() } ?: "0"
        // "arc" maps to 2, "line" to 0, and anything else, including null, to 1.
        option.style = when(model.style){
            "arc"->
            2
            "line"->
            0
            else-> 1
        }
        // An unknown or null template falls back to 4, the same code as "simplify".
        option.viewMode = when(model.template){
            "simplify"->
            4
            "value"->
            3
            "percent"->
            2
            "percent_ref"->
            0
            "value_ref"->
            1
            else-> 4
        }
        // Each colormap element is read as a JSON object with "limit" and "color" strings. Entries
        // are added to whatever the colormap already holds, and a repeated limit overwrites the
        // earlier color.
        model.colormap?.map { it.asJsonObject }?.map { it.get("limit").asString to it.get("color").asString }?.map { option.colormap[it.first] = it.second }
        sortArrayByLimitValue()
    }

    // Reorders the colormap by ascending numeric limit, ignoring any percent sign
    private fun sortArrayByLimitValue(){
        // A map with zero or one entry is already in order.
        if(option.colormap.isNotEmpty() && option.colormap.size!=1){
            val originMap = option.colormap
            val entryList = originMap.toList().toMutableList()
            // The percent sign is stripped before parsing, so "50%" sorts as 50 and "20" as 20,
            // which puts "20" first. A limit that does not parse as a float throws from toFloat.
            Collections.sort(entryList){ o1, o2 ->
                val v1 = o1.first.replace("%", "").toFloat()
                val v2 = o2.first.replace("%", "").toFloat()
                v1.compareTo(v2)
            }
            // The same map is cleared and refilled rather than replaced, so the view keeps its
            // reference. The sorted order only survives if the map type preserves insertion order.
            originMap.clear()
            for(i in entryList.indices){
                val pair = entryList[i]
                originMap[pair.first] = pair.second
            }
        }

    }

    override fun initView(context: Context): FormViewBehavior<*> = XcProgressView(context,option)

    override fun viewDidLoad(formViewBehavior: FormViewBehavior<*>) {
        super.viewDidLoad(formViewBehavior)
        behavior?.refresh(FormViewData(option))
    }

    override fun updateValue(value: Any?, protocol: SetterPropertyMixture?) {
        updateView(protocol?.component ?: "", value?.toString())
    }

    /**
     * The title is copied from the inherited title on every update.
     */
    fun updateView(component: String?, value: String?) {
        option.title = title
        when(component ?: ""){
            "refvalue"->{
                option.refValue = value ?: "-1"
            }
            "fullvalue"->{
                try {
                    // Gson turns JSON numbers into Double, so {"value":30} gives the value "30.0".
                    // A missing key gets the usual default. If parsing fails, the option stays as
                    // it was, but the view is still refreshed.
                    val beanMap: Map<*, *> = Gson().fromJson(value, Map::class.java)
                    val nValue = if(beanMap.containsKey("value")) beanMap["value"].toString() else "0"
                    val nRefValue = if(beanMap.containsKey("refvalue")) beanMap["refvalue"].toString() else "-1"
                    option.refValue = nRefValue
                    option.value = nValue
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }
            else->{
                option.value = value ?: "0"
            }
        }
        behavior?.refresh(FormViewData(option))
    }

    override fun fetchValue(protocol: GetterPropertyMixture?): String =pickUpValue(protocol?.component ?: "")

    /**
     * This mirrors updateView: "fullvalue" returns both values as a JSON object, and any other
     * component returns the plain value.
     */
    private fun pickUpValue(property: String?): String = when(property ?: ""){
        "refvalue"->option.refValue
        "fullvalue"->{
            val beanMap = hashMapOf("value" to option.value, "refvalue" to option.refValue)
            Gson().toJson(beanMap)
        }else->option.value
    }?:""

}
