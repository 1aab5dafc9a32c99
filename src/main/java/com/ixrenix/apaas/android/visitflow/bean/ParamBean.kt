/*
 * Reads a name, a default-from value and a list of data properties out of one JSON object when the
 * bean is built.
 */
package com.ixrenix.apaas.android.visitflow.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataPropertyBean

class ParamBean(params: JsonObject) : BaseBean(params) {

    val name: String = getAsString(params, "name")
    val defaultFrom: String = getAsString(params, "defaultfrom")

    /**
     * Each array element is cast to JsonObject, so an element that is not an object throws a
     * ClassCastException.
     */
    val properties: Array<DataPropertyBean> = getAsArray(params, "properties").map { DataPropertyBean(it as JsonObject) }.toTypedArray()

}
