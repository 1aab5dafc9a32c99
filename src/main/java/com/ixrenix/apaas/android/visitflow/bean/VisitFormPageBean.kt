/*
 * Extends a page bean with skip and submit event codes, both read from the nested workstep object
 * of the page JSON.
 */
package com.ixrenix.apaas.android.visitflow.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean

class VisitFormPageBean(param: JsonObject, rawValue: String) : PageBean(param, rawValue) {

    val skipEventCode: String
    val submitEventCode: String

    init {
        val workStep = getAsObject(param, "workstep")
        skipEventCode = getAsString(workStep, "skipeventcode")
        submitEventCode = getAsString(workStep, "submiteventcode")
    }

}
