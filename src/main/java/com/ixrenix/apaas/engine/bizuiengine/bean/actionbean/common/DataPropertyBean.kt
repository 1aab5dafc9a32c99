/*
 * Describes one data property read from JSON: its control (the top-level CtrlBean built from the
 * ctrl object), name, value and alias; the class is open for subclassing.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean

open class DataPropertyBean(param: JsonObject) : BaseBean(param) {

    val ctrl: CtrlBean
    val name: String
    val value: String
    val alias: String

    init {
        val controlParams = getAsObject(param, "ctrl")
        this.ctrl = CtrlBean(controlParams)
        this.name = getAsString(param, "name")
        this.value = getAsString(param, "value")
        this.alias = getAsString(param, "alias")
    }
}
