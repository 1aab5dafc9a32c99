/*
 * Reads the handler and trigger strings from the JSON object once, at construction, through
 * BaseBean.getAsString.
 */
package com.ixrenix.apaas.base.component.bean

import com.google.gson.JsonObject

class EventTriggerBean(param: JsonObject) : BaseBean(param) {
    val handler: String
    val trigger: String

    init {
        handler = getAsString(param, "handler")
        trigger = getAsString(param, "trigger")
    }
}
