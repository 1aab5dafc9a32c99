package com.ixrenix.apaas.engine.approval.action

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataPropertyBean

class AFHandlerFlowBean(p: JsonObject) : ActionBean(p) {
    val businessKey: String = this.getAsString(p, "businesskey")
    var param: DataGetterBean? = null
    private val _processInfo = mutableListOf<DataPropertyBean>()
    val processInfo: Array<DataPropertyBean>
        get() {
            return this._processInfo.toTypedArray()
        }

    init {
        if (p.has("param")) {
            val json = this.getAsObject(p, "param")
            this.param = DataGetterBean(json)
        }
        val list = this.getAsArray(p, "processinfo")
        list.forEach {
            val item = it.asJsonObject
            _processInfo.add(DataPropertyBean(item))
        }
    }
}
