/*
 * Exposes a getLocation handler on the JS bridge that answers with the device position. When
 * called, the handler first checks that the hosting activity is still alive. If it is, doLocation
 * starts a request through QuaroraLBSService. The listener then fills the map created in onCalled
 * with a packed location under "res" or an error under "error", and passes it to complete. A
 * failed live fix falls back to the service's location cache, except when permission was denied.
 * Error codes are -1 when the page is gone, -2 when permission is denied and -4 for any other
 * failure.
 */
package com.ixrenix.apaas.widget.register

import com.ixrenix.apaas.engine.persistence.OfflineData
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.location.LocErrorDesc
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.utils.ApplicationContext
import com.ixrenix.apaas.widget.bridge.CallBack
import com.ixrenix.apaas.widget.bridge.JSHandler

class LocationRegister constructor(protocol: FunctionRegisterProtocol) :
    FunctionRegister(protocol) {
    init {
        // Registration happens once, in init, so the handler exists only if the protocol and its
        // bridge are available at construction. The protocol is read again on each call.
        this.protocol.get()?.bridge?.register("getLocation",
                object : JSHandler {
                    override fun onCalled(jsParams: Any?, complete: CallBack?) {
                        val activity = this@LocationRegister.protocol.get()?.activity
                        val result = mutableMapOf<String, Any?>()
                        // A finishing or destroyed activity cannot host the location request, so
                        // the call is answered at once with error code -1.
                        if (activity != null && !activity.isFinishing && !activity.isDestroyed) {
                            doLocation(result, complete)
                        } else {
                            result["error"] = mapOf(
                                "errorCode" to -1,
                                "errorMessage" to "定位失败，当前页面已被销毁"
                            )
                            complete?.onComplete(result)
                        }
                    }
                })
    }


    private fun requestRegionData(district: String?, province: String?): String? {
        // Escape single quotes so the values cannot break out of the SQL string literals
        val safeDistrict = district?.replace("'", "''")
        val safeProvince = province?.replace("'", "''")
        val sql =
            "select * from pl_region where level in ('3','2') and regionname = '$safeDistrict' and namepath like '%$safeProvince%'"
        val regionData = OfflineData.execSelectSQL(sql)
        if (regionData.isNotEmpty()) {
            return regionData[0]["regionid"] as String?
        }
        return ""
    }

    /**
     * Builds the response payload under the keys latitude, longitude and address; both live and
     * cached results go through it.
     */
    fun pack(locationInfo: LocationValue): Map<String, Any> {
        val locationValue = mutableMapOf<String, Any>()
        locationValue["latitude"] = locationInfo.latitude
        locationValue["longitude"] = locationInfo.longitude
        locationValue["address"] = locationInfo.address

        return locationValue
    }

    /**
     * The result map and callback are carried into the listener, which writes into the map and
     * reports it. The same option is reused for the cache lookup below, so both queries share its
     * settings.
     */
    private fun doLocation(result: MutableMap<String, Any?>, complete: CallBack?) {
        val option = LbsOption()
        protocol.get()?.activity?.let { activity ->
            QuaroraLBSService.doLocation(
                activity,option,
                object : OnLocationResultListener {
                    override fun onLocationResult(locationInfo: LocationValue) {
                        result["res"] = pack(locationInfo)
                        complete?.onComplete(result)
                    }

                    override fun onLbsFailedWithDetail(code: LocErrorDesc, reason: String?) {
                        try {
                            // Denied permission is reported as -2 and returns early, skipping the
                            // cache fallback.
                            if (code == LocErrorDesc.PERMISSSION_DENIED) {
                                result["error"] =
                                    mapOf("errorCode" to -2, "errorMessage" to "定位失败，无定位权限")
                                complete?.onComplete(result)
                                return
                            }

                            // Fall back to the cached location when live positioning fails
                            val locationCache = QuaroraLBSService.getLocationCache(ApplicationContext.context, option)
                            // A zero on either axis counts as no cached fix. For example, latitude
                            // 31.2 with longitude 0.0 yields error -4 rather than a result.
                            if (locationCache.longitude != 0.0 && locationCache.latitude != 0.0) {
                                result["res"] = pack(locationCache)
                                complete?.onComplete(result)
                            } else {
                                result["error"] =
                                    mapOf("errorCode" to -4, "errorMessage" to "定位失败，未知")
                                complete?.onComplete(result)
                            }

                        } catch (error: Exception) {
                            result["error"] = mapOf("errorCode" to -4, "errorMessage" to "定位失败，未知")
                            complete?.onComplete(result)
                        }
                    }
                })
        }
    }

}
