/*
 * Parses a handler-flow action's JSON once, in init, into a business key, an optional param
 * getter, process-info property beans and a version.
 */
package com.ixrenix.apaas.engine.approvalservice

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataPropertyBean

class AppHandlerFlowBean(p: JsonObject): ActionBean(p) {

    /**
     * Stays "0" unless the JSON has a "newversion" key.
     */
    var version: String = "0"

    val businessKey: String
    var param: DataGetterBean? = null
    private val _processInfo = mutableListOf<DataPropertyBean>()
    /**
     * Each read returns a fresh array copied from the private list, so callers cannot change the
     * stored entries.
     */
    val processInfo: Array<DataPropertyBean>
        get() = _processInfo.toTypedArray()

    init {
        businessKey = getAsString(p, "businesskey")
        if (p.has("param")) {
            val paramObject = getAsObject(p, "param")
            param = DataGetterBean(paramObject)
        }
        val array = getAsArray(p, "processinfo")
        for (jsonElement in array) {
            val jsonObject = jsonElement.asJsonObject
            _processInfo.add(DataPropertyBean(jsonObject))
        }
        if (p.has("newversion")) {
            version = getAsString(p, "newversion")
        }
    }

}
