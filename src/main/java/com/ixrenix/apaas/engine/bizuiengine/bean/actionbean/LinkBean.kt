/*
 * Reads a link action: mode, page code, title and a getter parameter.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean

class LinkBean(p: JsonObject) : ActionBean(p) {

    val mode: String = getAsString(p, "mode")
    val pageCode: String = getAsString(p, "pagecode")
    /**
     * This is built without a has() check, unlike CallBean's optional param.
     */
    val param: DataGetterBean = DataGetterBean(getAsObject(p, "param"))
    val title: String = getAsString(p, "title")
}
