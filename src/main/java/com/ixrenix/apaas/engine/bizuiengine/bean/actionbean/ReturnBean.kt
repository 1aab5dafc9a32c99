/*
 * Reads a return action's pagecode and pagecount from JSON; pagecount stays a string and is not
 * parsed as a number.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

class ReturnBean(param: JsonObject) : ActionBean(param) {
    val pageCode: String = getAsString(param, "pagecode")
    val pageCount: String = getAsString(param, "pagecount")
}
