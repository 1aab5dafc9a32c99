/*
 * Reads pie chart settings and data points from the control's config. The init block overwrites
 * each field with whatever getJsonStr returns for its key, so the initial values never survive
 * construction.
 */
package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.quarora.apaas.widget.xchart.view.XcPieOption
import com.ixrenix.apaas.base.component.bean.ControlBean

class FormXcPieBean(params: JsonObject?) : ControlBean(params) {
    var hollow: String? = "0"
    var palette: String? = ""
    var data: MutableList<XcPieOption.DataStruct> = mutableListOf()
    var showlegend: String? = "1"
    var showpercentage : String? = "1"

    init {
        hollow = getJsonStr(params, "hollow")
        palette = getJsonStr(params, "palette")
        showlegend = getJsonStr(params, "showlegend")
        showpercentage = getJsonStr(params, "showpercentage")
        data = mutableListOf()
        params?.let {
            // A missing "data" key leaves the list empty. Each element must be an object holding
            // "value" and "name", passed to DataStruct in that order, or construction throws.
            it.getAsJsonArray("data")?.forEach { elem : JsonElement ->
                val d : XcPieOption.DataStruct = XcPieOption.DataStruct(elem.asJsonObject.get("value").asJsonPrimitive.asString, elem.asJsonObject.get("name").asJsonPrimitive.asString)
                data.add(d)
            }
        }
    }
}
