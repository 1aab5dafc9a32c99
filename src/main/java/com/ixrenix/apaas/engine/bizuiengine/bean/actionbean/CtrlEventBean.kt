/*
 * Holds a control event action as two strings read from JSON: the trigger and the control code.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

class CtrlEventBean(param: JsonObject) : ActionBean(param) {

    val trigger: String = getAsString(param, "trigger")
    val ctrlCode: String = getAsString(param, "ctrlcode")
}
