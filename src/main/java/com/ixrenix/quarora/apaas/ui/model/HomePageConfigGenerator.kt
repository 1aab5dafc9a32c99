package com.ixrenix.quarora.apaas.ui.model

import com.ixrenix.apaas.utils.SPHelper
import org.json.JSONObject

/**
 * The tab the main screen opens on: the title in the tenant's "HomePage" system setting (stored
 * by UserLoginInfoOperation.getSysConfig under USER_SYS_CONFIG), or null when none is set.
 */
object HomePageConfigGenerator {

    @JvmStatic
    fun getHomePageConfig(): String? {
        val config = SPHelper.getString("USER_SYS_CONFIG", "HomePage", "")
        if (config.isNullOrBlank()) return null
        return try {
            JSONObject(config).optString("title").ifBlank { null }
        } catch (e: Exception) {
            null
        }
    }
}
