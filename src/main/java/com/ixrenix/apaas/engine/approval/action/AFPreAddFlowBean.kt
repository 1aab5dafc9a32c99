package com.ixrenix.apaas.engine.approval.action

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean

class AFPreAddFlowBean(p: JsonObject) : ActionBean(p) {
    val mode: String = this.getAsString(p, "mode")
    val af_processdefinekey: String = this.getAsString(p, "af_processdefinekey")
    var param: DataGetterBean? = null

    init {
        if (p.has("param")) {
            val json = this.getAsObject(p, "param")
            this.param = DataGetterBean(json)
        }
    }

}
