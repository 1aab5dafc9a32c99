/*
 * Holds a share action's parameters: the target control code and provider, read from the JSON keys
 * "ctrlcode" and "provider".
 */
package com.ixrenix.apaas.vm.scene.share

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

class ShareBean(param: JsonObject): ActionBean(param) {
    val ctrlCode: String = getAsString(param, "ctrlcode")
    val provider: String = getAsString(param, "provider")
}
