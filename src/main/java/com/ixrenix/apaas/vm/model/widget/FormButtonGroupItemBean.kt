/*
 * Group button bean that also reads "disabled", using "0" when it is absent.
 */
package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonObject

class FormButtonGroupItemBean(params: JsonObject): FormButtonBean(params) {
    val disable: String = getJsonStr(params, "disabled", "0")
}
