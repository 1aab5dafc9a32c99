/*
 * Describes a submit action. It holds three string settings, data getters and setters parsed from
 * JSON arrays, and a nested next-step target with a type, a page code and a page count.
 */
package com.ixrenix.apaas.android.visitflow.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataGetterBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.common.DataSetterBean

class VisitWorkDataSubmitBean(params: JsonObject) : ActionBean(params) {

    val queue: String = getAsString(params, "queue")
    val mode: String = getAsString(params, "mode")
    val logicCode: String = getAsString(params, "logiccode")

    /**
     * Both lists stay private. The getter and setter properties return a new array on every read,
     * so callers cannot add to or remove from them.
     */
    private val getterList = mutableListOf<DataGetterBean>()
    private val setterList = mutableListOf<DataSetterBean>()
    val getter: Array<DataGetterBean>
        get() = getterList.toTypedArray()
    val setter: Array<DataSetterBean>
        get() = setterList.toTypedArray()

    /**
     * This block must stay below getterList and setterList, because initializers and init blocks
     * run top to bottom. asJsonObject throws if an array element is not an object.
     */
    init {
        getAsArray(params, "getter").forEach {
            getterList.add(DataGetterBean(it.asJsonObject))
        }
        getAsArray(params, "setter").forEach {
            setterList.add(DataSetterBean(it.asJsonObject))
        }
    }

    val nextStep = NextStepBean(getAsObject(params, "nextstep"))

    class NextStepBean(params: JsonObject) : BaseBean(params) {
        val type: String = getAsString(params, "type")
        val pageCode: String = getAsString(params, "pagecode")
        val pageCount: String = getAsString(params, "pagecount")
    }

}
