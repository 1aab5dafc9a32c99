package com.ixrenix.apaas.android.lightform.location

import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.location.LocErrorDesc
import com.ixrenix.apaas.lbs.location.LocationValue
import java.util.Date

/**
 * Result of one LocationCache fix: a fix is kept as the cached location; a failure is retried
 * while retryCount is below LocationCache.maxRetryCount, then reported.
 */
internal class LocationCacheDoLocationListener(
    private val complete: Complete?,
    private val retryCount: Int
) : OnLocationResultListener {
    override fun onLocationResult(locationBean: LocationValue) {
        LocationCache.lastLocation = locationBean
        LocationCache.lastLocatedTime = Date().time
        complete?.success(locationBean)
    }

    override fun onLbsFailedWithDetail(code: LocErrorDesc, reason: String?) {
        if (retryCount < LocationCache.maxRetryCount) {
            LocationCache.doLocation(complete, retryCount + 1)
        } else {
            complete?.failure(code, reason)
        }
    }
}
