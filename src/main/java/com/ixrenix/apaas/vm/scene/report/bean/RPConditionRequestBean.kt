/*
 * Reads the condition control code and the data code from an action's JSON parameters when the
 * bean is constructed.
 */
package com.ixrenix.apaas.vm.scene.report.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

class RPConditionRequestBean(param: JsonObject) : ActionBean(param) {

    val conditionCtrlCode: String = getAsString(param, "conditionctrlcode")

    val dataCode: String = getAsString(param, "datacode")

}
