/*
 * Configures a reorderable list whose rows come from one "rows" template. The constructor turns
 * that template into a layout, appends a hidden auto-index text control, and builds it as rowBean.
 * Event and model lookups then go to that row template, while getReorderEventWithTrigger still
 * reaches the list's own events.
 */
package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean
import com.ixrenix.apaas.base.component.bean.EventTriggerBean
import com.ixrenix.apaas.base.component.bean.ViewBean
import java.util.UUID

class FormReorderListBean(params: JsonObject) : FormArrayControlBean(params) {
    var indexAble : String = getJsonStr(params,"indexable","1")
    var rowBean : ControlBean? = null
    init {
        setDefaultMinHeight("80")
        try {
            if (params.has("rows")) {
                val rowJson = params.get("rows").asJsonObject
                // Gson hands back the stored element, so these edits also change the caller's
                // params object.
                rowJson.addProperty("type", "layout")
                val contentJson = rowJson.get("content")
                if (contentJson is JsonArray) {
                    // The random UUID gives the hidden control a code unique to each list, while
                    // its name stays "__autoindex".
                    val newCode = "text-" + UUID.randomUUID() + "_autoindex"
                    val obj : JsonObject = JsonObject()
                    obj.addProperty("hidden", "1")
                    obj.addProperty("type", "text")
                    obj.addProperty("code", newCode)
                    obj.addProperty("name", "__autoindex")
                    obj.addProperty("value", "")
                    obj.addProperty("width", "30")
                    contentJson.add(obj)
                    // rowBean is built only when content is an array. Otherwise, or after any
                    // exception, it stays null and every lookup below returns null.
                    rowBean = createViewBean(rowJson, this) as? ControlBean
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun getEventWithTrigger(trigger: String): EventTriggerBean? {
        if (rowBean != null) {
            for (event in rowBean!!.eventList) {

                if (event.trigger == trigger) {
                    return event
                }
            }
        }
        return null
    }

    fun getReorderEventWithTrigger(trigger: String): EventTriggerBean? {
        return super.getEventWithTrigger(trigger)
    }

    override fun findModelWithCode(ctrlCode: String): ViewBean? {
        return rowBean?.findModelWithCode(ctrlCode)
    }

    override fun findModelWithName(ctrlName: String): ViewBean? {
        return rowBean?.findModelWithName(ctrlName)
    }
}
