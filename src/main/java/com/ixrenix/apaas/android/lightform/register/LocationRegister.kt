/*
 * Answers the web bridge's "getLocation" call with the device position, packed as a map for the
 * page. The handler registered in init first checks that the hosting activity is still alive.
 * doLocation then asks the LBS service for a fix. A fresh fix goes through pack, and so does the
 * cached location after any failure other than a denied permission; pack adds a region id looked
 * up in the offline pl_region table. Each outcome fills one shared result map, under "res" on
 * success or "error" with a negative code, and hands it to the callback.
 */
package com.ixrenix.apaas.android.lightform.register

import com.ixrenix.apaas.android.lightform.bridge.CallBack
import com.ixrenix.apaas.android.lightform.bridge.JSHandler
import com.ixrenix.apaas.engine.persistence.OfflineData
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.location.LocErrorDesc
import com.ixrenix.apaas.lbs.location.LocationValue
import com.ixrenix.apaas.utils.ApplicationContext

internal class LocationRegister constructor(
    protocol: FunctionRegisterProtocol,
) : FunctionRegister(protocol) {

    init {
        this.protocol.get()?.bridge?.register("getLocation",
            object : JSHandler {
                override fun onCalled(jsParams: Any?, complete: CallBack?) {
                    val activity = this@LocationRegister.protocol.get()?.activity

                    val result = mutableMapOf<String, Any>()

                    activity?.run {
                        if (isDestroyed || isFinishing) {
                            // 表示当前页面已被销毁
                            result["error"] = mapOf(
                                "errorCode" to -1,
                                "errorMessage" to "定位失败，当前页面已被销毁"
                            )
                            complete?.onComplete(result)
                        } else {
                            doLocation(result, complete)
                        }
                        // This returns from onCalled itself, since run is inline; without it the
                        // code below would overwrite the result with an error and call complete a
                        // second time.
                        return
                    }

                    // Reached only when no activity is available; it reports the same code -1 as a
                    // destroyed page.
                    result["error"] = mapOf(
                        "errorCode" to -1,
                        "errorMessage" to "定位失败，当前页面已被销毁"
                    )
                    complete?.onComplete(result)
                }

            }
        )
    }

    /**
     * Returns the regionid of the first level 2 or 3 row whose name equals the district and whose
     * name path contains the province. It gives an empty string when no row matches, and null when
     * the matching row has no regionid.
     */
    private fun requestRegionData(district: String, province: String): String? {
        // escape single quotes so the values stay inside the SQL string literals
        val sql =
            "select * from pl_region where level in ('3','2') and regionname = '" + district.replace("'", "''") + "' and namepath like '%" + province.replace("'", "''") + "%'"
        val datas = OfflineData.execSelectSQL(sql)
        if (datas.isEmpty()) {
            return ""
        }
        return (datas[0] as Map<String, Any?>)["regionid"] as String?
    }

    private fun pack(locationInfo: LocationValue): MutableMap<String, Any?> {
        val res = mutableMapOf<String, Any?>()
        res["latitude"] = locationInfo.latitude
        res["longitude"] = locationInfo.longitude
        res["address"] = locationInfo.address
        res["accuracy"] = locationInfo.accuracy
        res["city"] = locationInfo.city
        res["cityCode"] = locationInfo.cityCode
        res["province"] = locationInfo.province
        res["district"] = locationInfo.district
        res["country"] = locationInfo.country
        // Unlike the other fields, this is not copied from locationInfo but looked up in the
        // offline database on every call.
        res["regionid"] = requestRegionData(locationInfo.district, locationInfo.province)
        res["poiname"] = locationInfo.poiname
        res["detailaddr"] = locationInfo.detailaddr
        return res
    }

    private fun doLocation(
        result: MutableMap<String, Any>,
        complete: CallBack?,
    ) {
        val option = LbsOption()

        val activity = protocol.get()?.activity
        // If the activity has gone between the check in onCalled and here, no location request is
        // made and complete is not called.
        activity?.let {
            QuaroraLBSService.doLocation(
                it,
                option,
                object : OnLocationResultListener {
                    override fun onLocationResult(locationInfo: LocationValue) {
                        result["res"] = pack(locationInfo)
                        complete?.onComplete(result)
                    }

                    override fun onLbsFailedWithDetail(code: LocErrorDesc, reason: String?) {
                        try {
                            // A denied permission is reported as -2 at once, without falling back
                            // to the cache.
                            if (code == LocErrorDesc.PERMISSSION_DENIED) {
                                result["error"] = mapOf(
                                    "errorCode" to -2,
                                    "errorMessage" to "定位失败，无定位权限"
                                )
                                complete?.onComplete(result)
                                return
                            }
                            val cacheLocation = QuaroraLBSService.getLocationCache(
                                ApplicationContext.getContext(),
                                option
                            )
                            // A cached entry counts as usable only when both coordinates are
                            // non-zero; for example, latitude 31.2 with longitude 0.0 still ends
                            // as error -4.
                            if (cacheLocation.longitude != 0.0 && cacheLocation.latitude != 0.0) {
                                result["res"] = pack(cacheLocation)
                                complete?.onComplete(result)
                            } else {
                                result["error"] = mapOf(
                                    "errorCode" to -4,
                                    "errorMessage" to "定位失败，未知"
                                )
                                complete?.onComplete(result)
                            }
                        } catch (e: Exception) {
                            result["error"] = mapOf(
                                "errorCode" to -4,
                                "errorMessage" to "定位失败，未知"
                            )
                            complete?.onComplete(result)
                        }
                    }
                }
            )
        }

    }

}
