/*
 * Holds one page reference parsed from JSON: title, page code, function code and hidden flag, each
 * read as a string.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.switchpage

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.BaseBean

class PageRefBean(param: JsonObject) : BaseBean(param) {
    val title: String = getAsString(param,"title")
    val pageCode: String = getAsString(param,"pagecode")
    val functionCode: String = getAsString(param,"functioncode")
    val hidden: String = getAsString(param,"hidden")
}
