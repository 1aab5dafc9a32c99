/*
 * Reads an offline model request: a list of model names taken from the "modelnames" array in init.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

class OfflineModelRequestBean(param: JsonObject) : ActionBean(param) {

    private val _modelNames = mutableListOf<String>()
    val modelNames: Array<String> get() = _modelNames.toTypedArray()

    init {
        val names = getAsArray(param, "modelnames")
        for (element in names) {
            // Each element is read with Gson's asString, which keeps order and duplicates; an
            // object element throws.
            _modelNames.add(element.asString)
        }
    }
}
