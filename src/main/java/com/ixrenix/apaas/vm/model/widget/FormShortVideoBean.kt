/*
 * Holds short-video capture settings as strings: storage, default "storage", a maximum count of
 * "1" and a maximum duration of "15".
 */
package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean

class FormShortVideoBean(params: JsonObject) : ControlBean(params) {
    val storage: String = getJsonStr(params, "storage","storage")
    val maxNumber: String = getJsonStr(params, "maxnumber","1")
    val maxDuration: String = getJsonStr(params, "maxduration","15")
}
