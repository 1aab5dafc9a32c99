/*
 * Keeps the last location from QuaroraLBSService for 60 seconds so that repeat callers can skip a
 * new fix. getLocation answers from the cache while it is fresh; otherwise it calls doLocation,
 * which stores the location and its time on success and retries once on failure before reporting.
 * getLocationSync only reads the cache and never starts a fix. The state belongs to the object, so
 * every caller in the process shares it.
 */
package com.ixrenix.apaas.widget.location

import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.location.LocErrorDesc
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.utils.ApplicationContext
import java.util.Date

object LocationCache {
    /**
     * This starts at object creation, but isAvailable returns false until lastLocation is set, so
     * this starting value never decides freshness.
     */
    private var lastLocatedTime = Date().time
    private var lastLocation: LocationValue? = null

    /**
     * 60s 过期
     * */
    private const val maxInterval = 60

    /**
     * 最大重试次数
     * */
    private const val maxRetryCount = 1

    fun getLocation(complete: Complete? = null) {
        if (isAvailable()) {
            complete?.success(lastLocation!!)
        } else {
            doLocation(complete, 0)
        }
    }

    fun getLocationSync(): LocationValue? {
        return if (isAvailable()) {
            lastLocation
        } else null
    }

    private fun isAvailable(): Boolean {
        lastLocation ?: return false
        // The interval is in whole seconds, cut down: 59.9 s becomes 59 and is still fresh, while
        // 60 s counts as expired.
        val interval = ((Date().time - lastLocatedTime) / 1000)
        println("间隔时间: $interval")
        return interval < maxInterval
    }

    private fun doLocation(complete: Complete?, retryCount: Int = 0) {
        QuaroraLBSService.doLocation(
            ApplicationContext.getContext(),
            LbsOption(),
            object : OnLocationResultListener {
                override fun onLocationResult(location: LocationValue) {
                    lastLocation = location
                    lastLocatedTime = Date().time
                    complete?.success(location)
                }

                override fun onLbsFailedWithDetail(errorCode: LocErrorDesc, errorMessage: String?) {
                    // 定位失败时在重试次数内重新定位
                    if (retryCount < maxRetryCount) {
                        // retryCount starts at 0 and maxRetryCount is 1, so the first failure
                        // retries once and the second failure goes to complete.failure.
                        doLocation(complete, retryCount + 1)
                    } else {
                        complete?.failure(errorCode, errorMessage)
                    }
                }
            }
        )
    }
}
