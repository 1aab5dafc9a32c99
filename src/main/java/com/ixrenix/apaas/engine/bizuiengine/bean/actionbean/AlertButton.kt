/*
 * Holds one alert button's title and handler, each read with "" passed as the fallback argument.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.util.JsonUtil

class AlertButton(value: JsonObject) {
    val title: String = JsonUtil.getJsonStr(value, "title", "")
    val handler: String = JsonUtil.getJsonStr(value, "handler", "")
}
