/*
 * Reads the "pageinfo" JSON object into plain string fields, an optional cache block and a list of
 * event triggers, all of which PageBean exposes through its own getters.
 */
package com.ixrenix.apaas.base.component.bizuiengine.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean
import com.ixrenix.apaas.base.component.bean.EventTriggerBean

class PageInfoBean(param: JsonObject) : BaseBean(param) {
    val title: String = this.getAsString(param,"title")
    val ref: String = this.getAsString(param, "ref")
    val pageDescr: String = this.getAsString(param, "pagedescr")
    val type: String = this.getAsString(param, "type")
    val returnAlertMessage: String = this.getAsString(param, "returnalertmessage")
    /**
     * Stays null when the "cache" key is absent, so callers must check it.
     */
    val cache: CacheBean? = if(param.has("cache")) CacheBean(this.getAsObject(param, "cache")) else null
    val eventList: Array<EventTriggerBean> = this.getAsArray(param, "eventlist").map {
        EventTriggerBean(it.asJsonObject)
    }.toTypedArray()

}
