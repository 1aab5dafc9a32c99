/*
 * Parses an action's JSON config into a business key, an optional parameter getter, a list of
 * process-info properties and a version string. All fields are filled once in the init block, and
 * the property list is read-only from outside.
 */
package com.ixrenix.apaas.engine.newapproval.action

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataPropertyBean

class NafHandlerFlowBean(p: JsonObject) : ActionBean(p) {
    /**
     * Stays "0" unless the config has a "newversion" key.
     */
    var version: String = "0"

    private val _processInfo: MutableList<DataPropertyBean> = ArrayList()

    /**
     * Builds a new array from the backing list on every read, so callers cannot change
     * _processInfo.
     */
    val processInfo: Array<DataPropertyBean>
        get() = _processInfo.toTypedArray()

    val businessKey: String
    var param: DataGetterBean? = null

    init {
        businessKey = getAsString(p, "businesskey")

        if (p.has("param")) {
            val paramObj = getAsObject(p, "param")
            param = DataGetterBean(paramObj)
        }

        // Each element must be a JSON object, since Gson's asJsonObject throws for any other
        // element type.
        val propertiesInfo = getAsArray(p, "processinfo")
        for (propertyObj in propertiesInfo) {
            val jp = propertyObj.asJsonObject
            _processInfo.add(DataPropertyBean(jp))
        }

        if (p.has("newversion")) {
            version = getAsString(p, "newversion")
        }
    }
}
