package com.ixrenix.quarora

import com.ixrenix.apaas.utils.SPHelper
import org.json.JSONObject

/** Which parts the tenant's photo watermark shows: time, user name, page name, address. */
class WaterMarkConfig(
    val needTime: Boolean = true,
    val needUserName: Boolean = true,
    val needPageName: Boolean = true,
    val needAddress: Boolean = true
) {
    companion object {
        /**
         * The tenant's "WaterMark" system setting (stored under USER_SYS_CONFIG at login):
         * {"time", "username", "pagename", "address"}, each "1" or "0"; a part not set is shown.
         */
        @JvmStatic
        fun loadWaterMarkConfig(): WaterMarkConfig {
            val json = try {
                JSONObject(SPHelper.getString("USER_SYS_CONFIG", "WaterMark", "").ifBlank { "{}" })
            } catch (e: Exception) {
                JSONObject()
            }
            fun on(key: String) = json.optString(key, "1") != "0"
            return WaterMarkConfig(on("time"), on("username"), on("pagename"), on("address"))
        }
    }
}
