/*
 * Parses the config for an action that starts a new approval: a mode, the approval-flow definition
 * key, an optional parameter getter, and a version that is "0" unless "newversion" is given.
 */
package com.ixrenix.apaas.engine.newapproval.action

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean

class NafPreAddFlowBean(p: JsonObject) : ActionBean(p) {
    var version: String = "0"

    val mode: String

    //审批流键值
    val af_processdefinekey: String

    //关联参数
    var param: DataGetterBean? = null

    init {
        mode = getAsString(p, "mode")
        af_processdefinekey = getAsString(p, "af_processdefinekey")

        // When "param" is absent this stays null, and the handler then passes an empty parameter
        // map.
        if (p.has("param")) {
            val paramObj = getAsObject(p, "param")
            param = DataGetterBean(paramObj)
        }

        if (p.has("newversion")) {
            version = getAsString(p, "newversion")
        }
    }
}
