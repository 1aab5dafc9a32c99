/*
 * Answers connectivity questions from the active network that ConnectivityManager reports; a
 * missing service or no active network reads as offline.
 */
package com.ixrenix.apaas.utils.reachable

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.ixrenix.apaas.utils.ApplicationContext

/** Network state of the device, read from ConnectivityManager. */
@Suppress("DEPRECATION")
object Reachable {
    private fun active(context: Context): NetworkInfo? =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo

    @JvmStatic
    fun isNetworkAvailable(): Boolean = active(ApplicationContext.context)?.isConnected == true

    @JvmStatic
    fun isWifiAvailable(): Boolean = active(ApplicationContext.context)?.let {
        // Needs both a live connection and the Wi-Fi type, so a Wi-Fi network that is still
        // connecting gives false.
        it.isConnected && it.type == ConnectivityManager.TYPE_WIFI
    } == true

    /** "wifi", "mobile", or the type name of the active network; null without one. */
    @JvmStatic
    fun getAPNType(context: Context): String? {
        // An active network that is not connected returns null, the same as having none.
        val info = active(context)?.takeIf { it.isConnected } ?: return null
        return when (info.type) {
            ConnectivityManager.TYPE_WIFI -> "wifi"
            ConnectivityManager.TYPE_MOBILE -> "mobile"
            else -> info.typeName
        }
    }
}
