/*
 * Wraps a receive-link action whose only payload is the nested param object, which is parsed into
 * a DataSetterBean when the bean is built.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataSetterBean

class ReceiveLinkBean(params: JsonObject) : ActionBean(params) {
    val param: DataSetterBean

    init {
        val sp = getAsObject(params, "param")
        param = DataSetterBean(sp)
    }

}
