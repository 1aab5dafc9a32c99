/*
 * Reads a data submit action: getter and setter lists, queue, mode and logic code. It is built
 * like DataRequestBean but has no page size or sorter.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataSetterBean

class DataSubmitBean(params: JsonObject) : ActionBean(params) {

    private val _getter: MutableList<DataGetterBean> = mutableListOf()
    /**
     * A new array is built on each read, so edits to it never reach the stored list.
     */
    val getter: Array<DataGetterBean> get() = _getter.toTypedArray()
    private val _setter: MutableList<DataSetterBean> = mutableListOf()
    val setter: Array<DataSetterBean>  get() = _setter.toTypedArray()
    val queue: String = getAsString(params, "queue")
    val mode: String = getAsString(params, "mode")
    val logicCode: String = getAsString(params, "logiccode")

    /**
     * The list fields above are set up before this block runs, and every getter and setter entry
     * must be a JSON object or Gson throws.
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
