/*
 * Reads the settings for opening a view in a new window from the action's JSON parameters into
 * four mutable strings, once, when the bean is built.
 */
package com.ixrenix.apaas.vm.scene.popview.bean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

/**
 * 新窗口打开bean
 */
class PopSubviewBean(param: JsonObject) : ActionBean(param) {
    var viewCode: String
    var viewWidth: String
    var viewHeight: String
    var viewtitle: String

    init {
        viewCode = getAsString(param, "viewcode")
        viewWidth = getAsString(param, "viewwidth")
        viewHeight = getAsString(param, "viewheight")
        viewtitle = getAsString(param, "viewtitle")
    }
}
