/*
 * Reads web view flags. cangoback keeps "0" unless its key is present, and needCheckVideoFeature
 * becomes true only for the value "1".
 */
package com.ixrenix.apaas.vm.model.widget

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bean.ControlBean

class FormUltraWebBean(params: JsonObject?) : ControlBean(params) {
    var cangoback = "0"
    var needCheckVideoFeature = false

    init {
        if (getJsonStr(params, "cangoback") != null) {
            cangoback = getJsonStr(params, "cangoback")
        }

        if (getJsonStr(params, "needcheckvideofeature") != null) {
            val flag = getJsonStr(params, "needcheckvideofeature", "0")
            needCheckVideoFeature = flag == "1"
        }
    }
}
