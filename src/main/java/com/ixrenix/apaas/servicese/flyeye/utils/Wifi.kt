/*
 * Formats the Wi-Fi IPv4 address as dotted text.
 */
package com.ixrenix.apaas.servicese.flyeye.utils

import android.content.Context
import android.net.wifi.WifiManager
import com.ixrenix.apaas.utils.ApplicationContext

/** The device's Wi-Fi address, shown with the debug switch. */
object Wifi {
    @JvmStatic
    val ip: String
        get() {
            val wm = ApplicationContext.context.applicationContext.getSystemService(Context.WIFI_SERVICE) as? WifiManager
            @Suppress("DEPRECATION")
            val ipAddress = wm?.connectionInfo?.ipAddress ?: 0
            return "${ipAddress and 0xff}.${ipAddress shr 8 and 0xff}.${ipAddress shr 16 and 0xff}.${ipAddress shr 24 and 0xff}"
        }
}
