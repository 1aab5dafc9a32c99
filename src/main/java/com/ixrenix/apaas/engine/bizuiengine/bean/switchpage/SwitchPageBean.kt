/*
 * Extends the page bean with a switch section parsed from the "pageswitch" object when the page is
 * built.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.switchpage

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean

class SwitchPageBean(param: JsonObject,rawValue: String) : PageBean(param, rawValue) {
    val pageSwitch = PageSwitchBean(getAsObject(param, "pageswitch"))
}
