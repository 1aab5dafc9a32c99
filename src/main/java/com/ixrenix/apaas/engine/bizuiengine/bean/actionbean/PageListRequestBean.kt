/*
 * Builds a page-list request action from JSON: ctrlcode and folderkey become strings and each
 * bizproperties element becomes a DataPropertyBean.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataPropertyBean

class PageListRequestBean(param: JsonObject) : ActionBean(param) {

    val ctrlCode: String = getAsString(param, "ctrlcode")
    private val _bizProperties = mutableListOf<DataPropertyBean>()
    val folderKey: String = getAsString(param, "folderkey")
    val bizProperties: Array<DataPropertyBean>
        get() {
            // Copies the list into a new array on each read, so callers cannot change the held
            // list.
            return _bizProperties.toTypedArray()
        }

    init {
        val prop = getAsArray(param, "bizproperties")
        for (propItem in prop) {
            _bizProperties.add(DataPropertyBean(propItem.asJsonObject))
        }
    }
}
