package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean

/**
 * 菜单项: shown when the account holds its function code; its "onclicked" event runs on tap.
 */
class FormMenuItemBean(params: JsonObject) : ControlBean(params) {
    val functionCode: String? = getJsonStr(params, "functioncode")
    val icon: String = getJsonStr(params, "icon", "")
    val text: String = getJsonStr(params, "text", "")
    val debounceInterval: String = getJsonStr(params, "debounceinterval", "1000")
}
