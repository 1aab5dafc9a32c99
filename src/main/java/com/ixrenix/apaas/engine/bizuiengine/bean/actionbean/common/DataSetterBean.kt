/*
 * Describes a data target read from JSON: a control code, a name and a data type, plus one
 * DataPropertyBean per element of the properties array.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean

class DataSetterBean(param: JsonObject) : BaseBean(param) {
    val ctrlCode: String
    val name: String
    val dataType: String

    private val _properties = mutableListOf<DataPropertyBean>()
    val properties: Array<DataPropertyBean>
        get() {
            return _properties.toTypedArray()
        }

    init {
        this.ctrlCode = getAsString(param, "ctrlcode")
        this.name = getAsString(param, "name")
        this.dataType = getAsString(param, "datatype")

        val properties = getAsArray(param, "properties")
        for (propItem in properties) {
            // Each element must be a JSON object, because Gson's asJsonObject throws
            // IllegalStateException otherwise.
            _properties.add(DataPropertyBean(propItem.asJsonObject))
        }
    }
}
