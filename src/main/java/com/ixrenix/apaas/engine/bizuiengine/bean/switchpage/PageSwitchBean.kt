/*
 * Parses the page-switch section of a page: a mode string plus arrays of page references, menu
 * views and event triggers, each built from the matching JSON array.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.switchpage

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.bean.ViewBean

class PageSwitchBean(param: JsonObject) : BaseBean(param) {
    val mode: String = getAsString(param, "mode")
        val pageRefs:Array<PageRefBean> = getAsArray(param, "pagerefs").map { PageRefBean(it.asJsonObject) }.toTypedArray()
    /**
     * mapNotNull drops entries that createBeanNoException yields null for, so menu may be shorter
     * than the JSON array.
     */
    val menu = getAsArray(param, "menu").mapNotNull { ViewBean.createBeanNoException(it.asJsonObject, null) }.toTypedArray()
    val eventList = getAsArray(param, "eventlist").map { EventTriggerBean(it.asJsonObject) }.toTypedArray()
}
