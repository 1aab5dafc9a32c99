/*
 * Holds a print action's parameters, read once from JSON when the bean is built. The printer
 * settings are resolved from the printerinfo object together with the printermodel key.
 */
package com.ixrenix.apaas.vm.scene.print

import com.google.gson.JsonObject
import com.ixrenix.apaas.base.component.bizuiengine.bean.actionbean.ActionBean

class PrintBean(param: JsonObject) : ActionBean(param) {

    enum class PrintMode {
        Image,
        Text;

        companion object {
            /**
             * Matching is exact and case-sensitive, so any other value, including an empty one,
             * falls back to Image.
             */
            fun match(key: String): PrintMode {
                return when (key) {
                    "image" -> Image
                    "text" -> Text
                    else -> Image
                }
            }
        }
    }

    val pageCode = getAsString(param, "pagecode")
    val ctrlCode = getAsString(param, "ctrlcode")
    var printMode = PrintMode.match(getAsString(param, "printmode"))
    val printerModel = getAsString(param, "printermodel")
    /**
     * printerModel must be declared above this line, because property initializers run in
     * declaration order.
     */
    val printerInfo = PrinterInfoBean(getAsObject(param, "printerinfo"), printerModel)
}
