/*
 * Reads a page's cache settings from JSON: an enable flag plus arrays of keys and submit events,
 * each array element taken as a string.
 */
package com.ixrenix.apaas.base.component.bizuiengine.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean

class CacheBean(param: JsonObject) : BaseBean(param) {
    val enable: String = this.getAsString(param, "enable")
    val keys: Array<String> = this.getAsArray(param, "keys").map {
        it.asString
    }.toTypedArray()
    val submitEvents: Array<String> = this.getAsArray(param, "submitevents").map {
        it.asString
    }.toTypedArray()
}
