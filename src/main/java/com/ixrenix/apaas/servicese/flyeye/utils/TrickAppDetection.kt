package com.ixrenix.apaas.servicese.flyeye.utils

import android.content.Context
import android.provider.Settings

/**
 * Signs that the device's location or the app may be faked: a hook framework loaded into the
 * process, and the developer setting that allows mock locations.
 */
object TrickAppDetection {
    fun checkFileAddrCache(app: Context): Map<String, String> {
        val hooked = try {
            Class.forName("de.robv.android.xposed.XposedBridge")
            true
        } catch (e: Throwable) {
            false
        }
        @Suppress("DEPRECATION")
        val mock = Settings.Secure.getString(app.contentResolver, Settings.Secure.ALLOW_MOCK_LOCATION) ?: "0"
        return mapOf("xposed" to hooked.toString(), "mocklocation" to mock)
    }
}
