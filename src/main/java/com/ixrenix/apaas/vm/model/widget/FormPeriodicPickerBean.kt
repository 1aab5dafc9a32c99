/*
 * Reads a periodic picker's combined unit, default "day", and its format, default "auto", from the
 * control's JSON config.
 */
package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean

class FormPeriodicPickerBean(params: JsonObject) : ControlBean(params) {
    val combinedUnit : String = getJsonStr(params,"combinedunit","day")
    val format : String = getJsonStr(params,"format","auto")
}
