/*
 * Reads a data request action: getter and setter lists, mode, logic code, page size and sorter.
 * The lists are filled in init and exposed as arrays.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataSetterBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.SorterBean

class DataRequestBean(params: JsonObject) : ActionBean(params) {

    private val _getter: MutableList<DataGetterBean> = mutableListOf()
    /**
     * Each read builds a new array, so callers cannot change the stored list, and every read
     * copies it again.
     */
    val getter: Array<DataGetterBean> get() = _getter.toTypedArray()
    private val _setter: MutableList<DataSetterBean> = mutableListOf()
    val setter: Array<DataSetterBean>  get() = _setter.toTypedArray()
    val mode: String = getAsString(params, "mode")
    val logicCode: String = getAsString(params, "logiccode")
    val pageSize: String = getAsString(params, "pagesize")
    val sorter: SorterBean = SorterBean(getAsObject(params, "sorter"))

    /**
     * This block must stay below the _getter and _setter declarations, because Kotlin runs
     * initializers in source order and the lists would otherwise be null here. Each entry must be
     * a JSON object, or asJsonObject throws.
     */
    init {
        val list = getAsArray(params, "getter")
        for (element in list) {
            val json = element.asJsonObject
            val bean = DataGetterBean(json)
            _getter.add(bean)
        }

        val setter = getAsArray(params, "setter")
        for (element in setter) {
            val json = element.asJsonObject
            val bean = DataSetterBean(json)
            _setter.add(bean)
        }
    }
}
