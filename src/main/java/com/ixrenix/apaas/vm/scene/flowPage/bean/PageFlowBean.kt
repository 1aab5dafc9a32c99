/*
 * Parses a page flow's JSON into event triggers, page references and two string settings, all read
 * once when the bean is built.
 */
package com.ixrenix.apaas.vm.scene.flowPage.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.engine.bizuiengine.bean.switchpage.PageRefBean

class PageFlowBean(param: JsonObject): BaseBean(param) {

    /**
     * Each element of "eventlist", like each of "pagerefs", must be a JSON object because
     * asJsonObject is called on it.
     */
    val eventList = getAsArray(param,"eventlist").map {
        EventTriggerBean(it.asJsonObject)
    }.toTypedArray()

    val packageSubmit: String = getAsString(param,"packagesubmit")
    val bindingMarkKey: String = getAsString(param,"bindingmarkkey")
    val pageRefs = getAsArray(param,"pagerefs").map {
        PageRefBean(it.asJsonObject)
    }.toTypedArray()
}
