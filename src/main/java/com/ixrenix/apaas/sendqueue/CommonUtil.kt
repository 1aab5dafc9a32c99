package com.ixrenix.apaas.sendqueue

import android.content.Context
import android.net.ConnectivityManager

object CommonUtil {
    /** True while the device has a connected network. */
    @Suppress("DEPRECATION")
    @JvmStatic
    fun isNetworkAvailable(context: Context): Boolean =
        (context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo?.isConnected == true
}
