/*
 * Parses a URL-link action: each bodyparams element becomes its own DataGetterBean, while all
 * queryparams together make up one DataGetterBean in getter.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean

class URLLinkBean(param: JsonObject) : ActionBean(param) {
    val targetCtrl: String = getAsString(param, "targetctrl")
    val getter: DataGetterBean

    private val _bodyParams = mutableListOf<DataGetterBean>()
    val bodyParams: Array<DataGetterBean>
        get() {
            return _bodyParams.toTypedArray()
        }

    init {

        val bp = getAsArray(param, "bodyparams")
        for (bpItem in bp) {
            _bodyParams.add(DataGetterBean(bpItem.asJsonObject))
        }

        // Puts the queryparams array under a properties key so one DataGetterBean reads it as its
        // property list; the wrapper sets no ctrl, name or datatype keys.
        val qp = JsonObject()
        qp.add("properties", getAsArray(param, "queryparams"))
        getter = DataGetterBean(qp)
    }
}
