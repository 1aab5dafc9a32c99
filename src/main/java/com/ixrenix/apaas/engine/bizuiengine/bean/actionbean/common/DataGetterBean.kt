/*
 * Describes a data source read from JSON: a control scope, a name, a data type and a list of
 * DataPropertyBean entries built from the properties array.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean

class DataGetterBean(param: JsonObject) : BaseBean(param) {
    /**
     * Shadows the top-level CtrlBean inside this class and reads scope instead of component, so
     * ctrl here is this nested type.
     */
    class CtrlBean(param: JsonObject) : BaseBean(param) {
        var scope: String = ""
            private set

        init {
            this.scope = getAsString(param, "scope")
        }
    }

    val ctrl: CtrlBean
    val name: String
    val dataType: String

    private val _properties = mutableListOf<DataPropertyBean>()
    val properties: Array<DataPropertyBean>
        get() {
            return _properties.toTypedArray()
        }

    init {
        val controlParams = getAsObject(param, "ctrl")
        ctrl = CtrlBean(controlParams)

        name = getAsString(param, "name")
        dataType = getAsString(param, "datatype")

        val properties = getAsArray(param, "properties")
        for (propItem in properties) {
            _properties.add(DataPropertyBean(propItem.asJsonObject))
        }
    }
}
