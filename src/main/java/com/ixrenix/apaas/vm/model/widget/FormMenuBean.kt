/*
 * Builds the child items of a menu control from its items array and keeps only the results that
 * are menu item beans.
 */
package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean

class FormMenuBean(params: JsonObject) : ControlBean(params) {

    var subMenuVM: MutableList<FormMenuItemBean> = ArrayList()

    init {
        try {

            val itemsObj: JsonArray? = if (params.has("items")) params.get("items").asJsonArray else null
            if (null != itemsObj && itemsObj.size() > 0 ) {
                // Each element must be a JSON object, and it is tagged as menuitem in the caller's
                // JSON before it is built.
                for (item in itemsObj) {
                    (item as JsonObject).addProperty("type", "menuitem")
                    val vm = createViewBean(item, this)
                    if (vm is FormMenuItemBean) {
                        subMenuVM.add(vm)
                        subViewModels.add(vm)
                    }

                }
            }

        }catch (e: Exception){
            // If an element fails, the items built before it stay in both lists.
            e.printStackTrace()
        }
    }
}
