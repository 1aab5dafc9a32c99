/*
 * Parses a pre-add-flow action's JSON once, in init, into a mode, the af_processdefinekey value,
 * an optional param getter and a version.
 */
package com.ixrenix.apaas.engine.approvalservice

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean

class AppPreAddFlowBean(p: JsonObject): ActionBean(p) {

    /**
     * Keeps "0" when the JSON has no "newversion" key.
     */
    var version: String = "0"
    val mode: String
    val af_processdefinekey: String
    var param: DataGetterBean? = null

    init {
        this.mode = getAsString(p,"mode")
        this.af_processdefinekey = getAsString(p,"af_processdefinekey")
        // Without a "param" key, param stays null.
        if (p.has("param")) {
            val paramObject = getAsObject(p, "param")
            param = DataGetterBean(paramObject)
        }
        if (p.has("newversion")) {
            version = getAsString(p, "newversion")
        }
    }
}
