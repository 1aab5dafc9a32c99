/*
 * Keeps the last location fix and treats it as fresh for 60 seconds. While it is fresh,
 * getLocation answers from it; otherwise getLocation starts a request through the LBS service with
 * a listener that carries the caller's callback and a retry count. getLocationSync returns the
 * fresh value or null and never starts a request. The shown methods only read lastLocation and
 * lastLocatedTime.
 */
package com.ixrenix.apaas.android.lightform.location

import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.utils.ApplicationContext
import java.util.Date

object LocationCache {

    private const val maxInterval = 60
    internal const val maxRetryCount = 1

    internal var lastLocation: LocationValue? = null
    internal var lastLocatedTime = Date().time
    //---------------------------------------------------------------------------------------------------------------
    //                                                  class methods
    //---------------------------------------------------------------------------------------------------------------

    /// 获取位置信息 如果缓存有则返回缓存位置
    ///
    /// - Parameters:
    ///   - complete: 完成时 callback，getLocationSync为空也会返回
    fun getLocation(complete: Complete? = null) {
        if (isAvailable()) {
            complete?.success(lastLocation!!)
            return
        }
        doLocation(complete)
    }

    /// 同步方法获取位置信息，立即返回
    fun getLocationSync(): LocationValue? {
        return if (isAvailable()) lastLocation else null
    }

    private fun isAvailable(): Boolean {
        if (lastLocation == null) return false
        // Age is counted in whole seconds and truncated: 59,999 ms gives 59, which is still fresh,
        // while 60,000 ms gives 60, which is stale.
        val interval = (Date().time - lastLocatedTime) / 1000
        println("间隔时间: $interval")
        return interval < maxInterval
    }
    internal fun doLocation(complete: Complete? = null, retryCount: Int = 0) {
        val option = LbsOption()
        val context = ApplicationContext.context
        val callback = LocationCacheDoLocationListener(complete, retryCount)
        QuaroraLBSService.doLocation(context, option, callback)
    }
}
