/*
 * Holds a control's component name from JSON; the setter is private, so the value is fixed after
 * construction.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean

class CtrlBean(param: JsonObject) : BaseBean(param) {
    var component: String = ""
        private set

    init {
        this.component = getAsString(param, "component")
    }
}
