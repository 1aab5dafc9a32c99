/*
 * App fields for probes: client and clientVer come from DeviceInfo, appId is the app's package
 * name.
 */
package com.ixrenix.apaas.flylog.utils

internal object AppInfo {
    val client: String
        get() {
            return DeviceInfo.system
        }

    val clientVer: String
        get() {
            return DeviceInfo.clientVer
        }

    val appId: String
        get() {
            return ApplicationContext.context.packageName
        }
}
