/*
 * Reads the progress chart's settings from the control's JSON once, at construction.
 */
package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean

/**
 * 进度图: reference value, unit, decimals, style (line/ring/arc), template and colour limits.
 */
class FormXcProgressBean(params: JsonObject) : ControlBean(params) {
    val refvalue: String? = getJsonStr(params, "refvalue")
    val unit: String = getJsonStr(params, "unit", "")
    val decimalDigits: String? = getJsonStr(params, "decimaldigits")
    val style: String? = getJsonStr(params, "style")
    val template: String? = getJsonStr(params, "template")
    /**
     * A missing colormap, or one that is not a JSON array, gives null.
     */
    val colormap: JsonArray? = params.get("colormap") as? JsonArray
}
