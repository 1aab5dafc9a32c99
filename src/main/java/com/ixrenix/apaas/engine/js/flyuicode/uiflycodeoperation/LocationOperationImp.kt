/*
 * Answers location queries from the UI code layer: it measures distances from the cached location
 * to given points, and it finds the current location and reports it through
 * CurrentLocationCallback. location() first checks the page's activity, then asks
 * QuaroraLBSService for a fix. A successful fix is passed on with status 1. A failure is reported
 * with status 0, except when the error is not a permission denial and the cache holds nonzero
 * coordinates; then the cached values go out with status 1. Every callback takes, in order:
 * status, latitude, longitude, accuracy, address, error message, city, city code, province and
 * district.
 */
package com.ixrenix.apaas.engine.js.flyuicode.uiflycodeoperation

import com.ixrenix.apaas.engine.uiflycode.operation.LocationOperation
import com.ixrenix.apaas.engine.uiflycode.uiflycode.CurrentLocationCallback
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.LocationUtil
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.location.LocErrorDesc
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.utils.ApplicationContext

interface LocationOperationImp : BaseOperation, LocationOperation {
    override fun getDistanceWithCurrentLocation(lat: Double, lon: Double): Int {
        return 0
    }

    override fun getDistanceWithCacheLocation(lat: Double, lon: Double): Int {
        return 0
    }

    /**
     * Reads the location cache once and measures every point against it, without asking for a new
     * fix. Each array gives latitude at index 0 and longitude at index 1, so it must hold at least
     * two values. The results keep the input order, and an empty input gives an empty list.
     */
    override fun getPointsDistanceWithCurrentLocation(latlons: MutableList<DoubleArray>): MutableList<Int> {
        val lbsValue = QuaroraLBSService.getLocationCache(
            ApplicationContext.context,
            LbsOption()
        )
        var distanceList = arrayListOf<Int>()
        latlons.forEach {
            val distance = LocationUtil.getDistanceBetweenTwoPoints(
                lbsValue.latitude,
                lbsValue.longitude,
                it[0],
                it[1]
            )
            distanceList.add(distance)
        }
        return distanceList
    }

    override fun location(callback: CurrentLocationCallback) {
        val activity = formPage2.activity
        // A missing, finishing or destroyed activity ends the call at once with status 0 and a
        // fixed message, so no location request is started for a page that is going away.
        if (activity == null || activity.isFinishing || activity.isDestroyed) {
            callback.currentLocation(
                0,
                0.0,
                0.0,
                0.0,
                null,
                "定位失败,原因:当前页面已被销毁",
                "",
                "",
                "",
                ""
            )
            return
        }
        // The same option is used again for the cache lookup in the failure path.
        val option = LbsOption()

        QuaroraLBSService.doLocation(
            activity, option,
            object : OnLocationResultListener {
                override fun onLocationResult(locationInfo: LocationValue) {
                    val latitude = locationInfo.latitude
                    val longitude = locationInfo.longitude
                    val address = locationInfo.address
                    val accuracy = locationInfo.accuracy
                    val city = locationInfo.city
                    val cityCode = locationInfo.cityCode
                    val province = locationInfo.province
                    callback.currentLocation(
                        1,
                        latitude,
                        longitude,
                        accuracy.toDouble(),
                        address,
                        null,
                        city,
                        cityCode,
                        province,
                        locationInfo.district
                    )
                }

                override fun onLbsFailedWithDetail(code: LocErrorDesc, reason: String?) {
                    try {
                        // A permission denial skips the cache and reports status 0 with the reason
                        // from the service.
                        if (code == LocErrorDesc.PERMISSSION_DENIED)
                            callback.currentLocation(0, 0.0, 0.0, 0.0, null, reason, "", "", "", "")
                        else {
                            // fall back to the cached location when it holds usable coordinates
                            val cacheLocationInfo = QuaroraLBSService.getLocationCache(
                                ApplicationContext.context,
                                option
                            )
                            val longitude = cacheLocationInfo.longitude
                            // A zero in either coordinate counts as no usable cache. For example,
                            // a cache with latitude 31.2 and longitude 0.0 is still reported as a
                            // failure with status 0.
                            if (longitude == 0.0 || cacheLocationInfo.latitude == 0.0)
                                callback.currentLocation(
                                    0,
                                    0.0,
                                    0.0,
                                    0.0,
                                    null,
                                    reason,
                                    "",
                                    "",
                                    "",
                                    ""
                                )
                            else
                                callback.currentLocation(
                                    1,
                                    cacheLocationInfo.latitude,
                                    cacheLocationInfo.longitude,
                                    cacheLocationInfo.accuracy.toDouble(),
                                    cacheLocationInfo.address,
                                    null,
                                    cacheLocationInfo.city,
                                    cacheLocationInfo.cityCode,
                                    cacheLocationInfo.province,
                                    cacheLocationInfo.district
                                )
                        }
                    } catch (e: Exception) {
                        // Any exception raised while reading the cache or calling back falls
                        // through to a plain failure report that carries the original reason.
                        callback.currentLocation(0, 0.0, 0.0, 0.0, null, reason, "", "", "", "")
                    }
                }
            }
        )
    }
}
