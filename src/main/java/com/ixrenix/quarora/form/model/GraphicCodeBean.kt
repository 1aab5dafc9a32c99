/*
 * Reads a graphic code control's type and font size as strings, defaulting to "qr_code" and "14".
 */
package com.ixrenix.quarora.form.model

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean

class GraphicCodeBean(params: JsonObject) : ControlBean(params){

    //图形码类型
    val objectType: String = getJsonStr(params, "objecttype","qr_code")

    // 字体大小
    val fontSize: String = getJsonStr(params, "fontsize","14")
}
