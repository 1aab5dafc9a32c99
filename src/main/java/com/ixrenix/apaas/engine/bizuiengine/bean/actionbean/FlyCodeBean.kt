/*
 * Holds a fly code action whose only field is the "script" string read from JSON.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

class FlyCodeBean(param: JsonObject) : ActionBean(param) {

    val script: String = getAsString(param, "script")
}
