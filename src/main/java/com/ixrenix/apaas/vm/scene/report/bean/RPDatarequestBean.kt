/*
 * Carries a report data request read from an action's JSON: filter, report control and data codes
 * plus slices, each slice giving a value and a component.
 */
package com.ixrenix.apaas.vm.scene.report.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

class RPDatarequestBean(param: JsonObject) : ActionBean(param) {

    private val _slices = mutableListOf<SlicesItem>()

    val filterCode: String = getAsString(param, "filtercode")

    val reportCtrlCode: String = getAsString(param, "reportctrlcode")

    val dataCode: String = getAsString(param, "datacode")

    /**
     * Builds a fresh array on every read, so callers cannot add to or remove from the internal
     * list.
     */
    val slices: Array<SlicesItem>
        get() = _slices.toTypedArray()

    init {
        getAsArray(param, "slices").forEach {
            _slices.add(SlicesItem(it.asJsonObject))
        }
    }

    class SlicesItem(param: JsonObject) : BaseBean(param) {
        val value: String = getAsString(param, "value")

        val component: String = getAsString(param, "component")

    }

}
