/*
 * Reads a sort definition from JSON: name, data type, control code, DataPropertyBean entries from
 * properties, and an operation type and key.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean

class SorterBean(params: JsonObject) : BaseBean(params) {
    val name: String
    val dataType: String
    val ctrlCode: String
    private val _properties = mutableListOf<DataPropertyBean>()
    val opType: String
    val properties: Array<DataPropertyBean>
        get() {
            return _properties.toTypedArray()
        }
    val key: String

    init {
        name = getAsString(params, "name")
        dataType = getAsString(params, "datatype")
        ctrlCode = getAsString(params, "ctrlcode")
        val properties = getAsArray(params, "properties")
        for (pItem in properties) {
            _properties.add(DataPropertyBean(pItem.asJsonObject))
        }

        // Both opType and key come from the nested optype object, e.g.
        // {"optype":{"type":"t","key":"k"}} gives opType "t" and key "k".
        val opTypeObj = getAsObject(params, "optype")
        opType = getAsString(opTypeObj, "type")
        key = getAsString(opTypeObj, "key")
    }

}
