/*
 * Holds one event link action as a single "handler" string read from JSON.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

class EventLinkBean(param: JsonObject) : ActionBean(param) {

    val handler: String = getAsString(param, "handler")
}
