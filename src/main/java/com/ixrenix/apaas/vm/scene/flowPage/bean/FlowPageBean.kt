/*
 * Extends the page bean with a page flow parsed from the "pageflow" object of the page JSON.
 */
package com.ixrenix.apaas.vm.scene.flowPage.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean

class FlowPageBean(param: JsonObject, rawValue: String):PageBean(param, rawValue) {

    val pageFlow = PageFlowBean(getAsObject(param, "pageflow"))
}
