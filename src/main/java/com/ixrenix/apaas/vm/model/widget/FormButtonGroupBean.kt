/*
 * Parses a button group control, defaulting its style to "group" and turning each entry of the
 * buttons array into a child bean.
 */
package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean

class FormButtonGroupBean(params: JsonObject): ControlBean(params) {
    var style: String = getJsonStr(params, "style", "group")

    init {
        try {
            val buttons: JsonArray? = if (params.has("buttons"))
                    params.get("buttons").asJsonArray
                else
                    null

            if (buttons != null && buttons.size() > 0) {
                for (item in buttons) {
                    val button = item.asJsonObject
                    // Each button JSON is tagged as a group item in place so that createViewBean
                    // yields a FormButtonGroupItemBean; any other result is dropped. An exception
                    // stops the loop but keeps the buttons already added.
                    button.addProperty("type", "buttongroupitem")
                    val viewBean = createViewBean(button, this)
                    if(viewBean != null && viewBean is FormButtonGroupItemBean) {
                        subViewModels.add(viewBean)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
