/*
 * Holds the display settings of an image control, each read once from its JSON parameters as a
 * string, with a fixed value passed in for when it is absent, such as aspectfill for the display
 * mode.
 */
package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean

class FormImageBean(params: JsonObject) : ControlBean(params) {

    val thumbEnable: String = getJsonStr(params, "thumbenable","0")
    val enlargeable: String = getJsonStr(params, "enlargeable","0")
    val maskType: String = getJsonStr(params, "masktype","round")
    val aspectRatio: String = getJsonStr(params, "aspectratio","")
    val displayMode: String = getJsonStr(params, "displaymode","aspectfill")
}
