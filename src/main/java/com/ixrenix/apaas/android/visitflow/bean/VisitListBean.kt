/*
 * Reads a page code and a nested param object. param is a var and can be replaced after
 * construction.
 */
package com.ixrenix.apaas.android.visitflow.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean

class VisitListBean(params: JsonObject) : BaseBean(params) {

    var param: ParamBean = ParamBean(getAsObject(params, "param"))
    val pageCode: String = getAsString(params, "pagecode")

}
