package com.ixrenix.apaas.engine.form

import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.probe.CustomProbe
import com.ixrenix.quarora.WaterMarkConfig
import org.json.JSONObject

/**
 * Sends the message as a custom "watermark" probe under the key "message".
 */
fun addLog(message: String) {
    FlyEye.sendProbe { CustomProbe("watermark", mapOf("message" to message)) }
}

/**
 * The tenant's photo watermark settings, stored once the main screen has loaded them.
 * [getWatermark] gives them as JSON: {"time", "username", "pagename", "address"}, each "1" or "0".
 */
class WaterMarkStore {
    companion object {
        @get:JvmName("waterMarkConfigValue")
        var waterMarkConfig: WaterMarkConfig? = null
            private set

        fun store(config: WaterMarkConfig?) {
            waterMarkConfig = config
        }

        fun getWaterMarkConfig(): WaterMarkConfig? = waterMarkConfig

        fun getWatermark(): String {
            val config = waterMarkConfig ?: return ""
            fun flag(on: Boolean) = if (on) "1" else "0"
            return JSONObject()
                .put("time", flag(config.needTime))
                .put("username", flag(config.needUserName))
                .put("pagename", flag(config.needPageName))
                .put("address", flag(config.needAddress))
                .toString()
        }
    }
}
