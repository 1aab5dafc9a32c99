/*
 * Implements LocationService over the Tencent location SDK, turning its fixes into LocationValue
 * objects for an OnLocationResultListener held by weak reference. start asks for one fresh fix,
 * then calls stop and the caller's callback after reporting. startConsecutiveLocation registers
 * the shared consecutiveLocListener until stop removes it. Both paths pass good fixes to
 * handleResult, which can reject inaccurate ones, fill a blank address from the saved point, or
 * save a new point through LocationUtil. Each fix is also sent to FlyEye as a probe.
 */
package com.ixrenix.apaas.lbs.location

import android.content.Context
import android.location.LocationManager
import android.os.Looper
import android.util.Log
import com.tencent.map.geolocation.TencentLocation
import com.tencent.map.geolocation.TencentLocationListener
import com.tencent.map.geolocation.TencentLocationManager
import com.tencent.map.geolocation.TencentLocationManagerOptions
import com.tencent.map.geolocation.TencentLocationRequest
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.LocationUtil
import com.ixrenix.apaas.lbs.listener.OnGeoSearchListener
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.listener.OnPoiSearchListener
import com.ixrenix.apaas.lbs.listener.OnTipSearchListener
import com.ixrenix.apaas.lbs.log.LocationProbe
import com.ixrenix.apaas.lbs.log.TLbsLocationLog
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.makeSpan
import java.lang.ref.WeakReference

/**
 * option supplies lbsInterval for continuous requests and accurateMode, which turns on the
 * per-provider accuracy check in handleResult.
 */
class TlbsService(context: Context, val option: LbsOption) : LocationService {
    private val TAG = "TLBS_SERVICE"
    override fun updateUserAgreePrivacy() {
        // Consent is always passed as true, through a static call that needs no manager instance.
        TencentLocationManager.setUserAgreePrivacy(true)
    }

    override fun setApiKey(key: String) {
        TencentLocationManagerOptions.setKey(key)
    }

    override fun geoPointSearch(lat: Double, lon: Double, listener: OnGeoSearchListener) {

    }

    override fun doGeoSearch(content: String?, listener: OnGeoSearchListener?) {

    }

    override fun doPoiSearch(keyWorld: String?, cityCode: String?, item: LocationValue?, listener: OnPoiSearchListener?) {

    }

    override fun doPoiSearchAround(item: LocationValue?, listener: OnPoiSearchListener?) {

    }

    override fun doTipSearch(content: String?, listener: OnTipSearchListener?) {

    }

    /**
     * Holding the application context rather than the one passed in keeps the service from pinning
     * an Activity.
     */
    private val context: Context = context.applicationContext

    /**
     * The version field falls back to an empty string while tlbsMgr is null.
     */
    private fun writeLog(location: TencentLocation, error: Int?, reason: String?) {
        FlyEye.sendProbeAsync {
            LocationProbe(TLbsLocationLog(tlbsMgr?.version ?: "", location, error, reason))
        }
    }

    /**
     * Stays null until start or startConsecutiveLocation runs, so stop and getLocationCache see no
     * manager before that.
     */
    var tlbsMgr: TencentLocationManager? = null
    override fun start(listener: OnLocationResultListener?, stopFunc: () -> Any?) {
        Log.d(TAG, "tlbs begin to locate")
        // With a weak reference the caller can be collected while a request is pending; once it
        // is, every result and failure is silently dropped.
        innerListener = WeakReference(listener)
        // The span ends with OK status in the callback even for error codes, or with error status
        // in the catch block.
        val span = FlyEye.makeSpan("TLbsLocationService");
        span?.setAttribute("type", "single");
        try {
            tlbsMgr = TencentLocationManager.getInstance(context)
            tlbsMgr?.requestSingleFreshLocation(null, object : TencentLocationListener {
                override fun onLocationChanged(location: TencentLocation, error: Int, reason: String?) {
                    span
                        ?.setAttribute("result", TLbsLocationLog(tlbsMgr?.version ?: "", location, error, reason))
                        ?.setOKStatus()
                        ?.end()
                    writeLog(location, error, reason)
                    Log.d(TAG, "get location: " + location.address)
                    if (error == TencentLocation.ERROR_OK) {
                        // stop and stopFunc run only after the listener has the result. If
                        // accurate mode rejects the fix, they run after the failure is reported.
                        handleResult(location) {
                            stop()
                            stopFunc()
                        }
                    } else {
                        // For example, code 2 with a null reason gives "2 "; the raw reason goes
                        // to onLocationFailed and this combined text to onLbsFailedWithDetail.
                        val errorInfo: String = "$error " + (reason ?: "")
                        innerListener?.get()?.apply {
                            onLocationFailed(reason)
                            onLbsFailedWithDetail(LocErrorDesc.FAILED, errorInfo)
                        }
                        stop()
                        stopFunc()
                    }
                }

                override fun onStatusUpdate(name: String?, status: Int, desc: String?) {
                    Log.d(TAG, "status update: ${name ?: ""} status:$status desc:${desc ?: ""}")
                }
            }, Looper.getMainLooper())
        } catch (e: Exception) {
            e.printStackTrace()
            span?.recordException(e)?.setErrorStatus()?.end()
            innerListener?.get()?.apply {
                onLocationFailed(e.toString())
                onLbsFailedWithDetail(LocErrorDesc.FAILED, e.toString())
            }
            stop()
            stopFunc()
        }
    }

    override fun stop() {
        // Only consecutiveLocListener is removed, and nothing happens while tlbsMgr is null.
        tlbsMgr?.removeUpdates(consecutiveLocListener)
    }

    private var innerListener: WeakReference<OnLocationResultListener>? = null
    /**
     * One shared instance, so the stop call in startConsecutiveLocation removes an earlier
     * registration before adding it again; unlike the single request, errors here leave updates
     * running.
     */
    private val consecutiveLocListener = object  : TencentLocationListener {
        override fun onLocationChanged(location: TencentLocation, code: Int, reason: String?) {
            writeLog(location, code, reason)
            Log.d(TAG, "get consecutive location: ${location.address ?: ""}")
            if (code == TencentLocation.ERROR_OK) {
                handleResult(location)
            } else {
                val errorInfo: String = "$code " + (reason ?: "")
                innerListener?.get()?.apply {
                    onLocationFailed(reason)
                    onLbsFailedWithDetail(LocErrorDesc.FAILED, errorInfo)
                }
            }
        }

        override fun onStatusUpdate(name: String?, status: Int, desc: String?) {

        }

    }

    override fun startConsecutiveLocation(listener: OnLocationResultListener?) {
        Log.d(TAG, "start tlbs consecutive lbs")
        stop()
        // The new listener replaces the old one for every later callback, including any still
        // pending from start.
        innerListener = WeakReference(listener)
        innerListener?.get()?.onLocationStart()
        tlbsMgr = TencentLocationManager.getInstance(context)
        val req = TencentLocationRequest.create()
        req.apply {
            interval = option.lbsInterval.toLong()
            requestLevel = TencentLocationRequest.REQUEST_LEVEL_ADMIN_AREA
            isAllowGPS = true
            isIndoorLocationMode = true
            locMode = 10
            // GPS is tried first, with gpsFirstTimeOut set to 5000 to bound that wait.
            isGpsFirst = true
            gpsFirstTimeOut = 5000
        }
        tlbsMgr?.requestLocationUpdates(req, consecutiveLocListener, Looper.getMainLooper())
    }

    override fun isStarted(): Boolean {
        // Always false, whether or not a request is running.
        return false
    }

    override fun getLocationCache(): LocationValue? {
        val span = FlyEye.makeSpan("TLbsLocationService");
        span?.setAttribute("type", "cache");
        val cacheValue = tlbsMgr?.lastKnownLocation
        // A missing cache is logged as an empty map, not skipped.
        span?.setAttribute("result", cacheValue?.let { TLbsLocationLog(tlbsMgr?.version ?: "", it, null, null).toProperties() } ?: emptyMap<String, Any>())
            ?.setOKStatus()
            ?.end()
        return convertCachedResult(cacheValue)
    }

    /**
     * Always returns a value: a missing cache gives 0.0, 0.0, an empty address and an exception
     * message, so callers must check exception rather than null.
     */
    private fun convertCachedResult(cache: TencentLocation?): LocationValue {

        val value = LocationValue(0.0, 0.0, "")
        if (cache != null) {
            return packupValue(cache)
        } else {
            value.exception = "errorCode: error_info: 未能获取到缓存定位";
        }
        return value
    }

    /**
     * afterResponse runs last on both the rejected and the accepted path, after the listener has
     * been told; consecutive updates pass none.
     */
    fun handleResult(locationResult: TencentLocation, afterResponse: (() -> Any?)? = null) {
        if (option.accurateMode && !isLbsResultValid(locationResult)) {
            innerListener?.get()?.onLocationFailed("定位类型是: ${locationResult.provider} 定位偏差大于: ${locationResult.accuracy}")
            innerListener?.get()?.onLbsFailedWithDetail(LocErrorDesc.INVALID, "定位类型是: ${locationResult.provider} 定位偏差大于: ${locationResult.accuracy}")
            afterResponse?.invoke()
            return
        }
        val value = packupValue(locationResult)
        // A blank address is filled from the saved address only when LocationUtil reports the fix
        // within 0 to 50 of the saved point; a fix that has an address becomes the new saved
        // point.
        if (value.address.isEmpty() || value.address.isBlank()) {
            val distance = LocationUtil.getDistanceWithCachePoint(context, value.latitude, value.longitude)
            if (distance in 0..50) {
                value.address = LocationUtil.getCurrentLocationAddress(context)
            }
        } else {
            LocationUtil.saveLocationToSharePre(context, value.latitude, value.longitude, (value.accuracy).toFloat(), value.address)
        }
        // Error and reason are null because both callers pass only ERROR_OK fixes.
        value.properties = TLbsLocationLog(tlbsMgr?.version ?: "", locationResult, null, null).toProperties()
        innerListener?.get()?.onLocationResult(value)
        afterResponse?.invoke()
    }

    /**
     * Upper bounds on reported accuracy by provider: network 1000, GPS 100, "wifi" 200, anything
     * else 500. A GPS fix at 150 fails while a network fix at 150 passes; a null provider gets
     * 500.
     */
    private fun isLbsResultValid(locationResult: TencentLocation): Boolean {
        val provider = locationResult.provider ?: ""
        val accuracy = locationResult.accuracy
        when (provider) {
            LocationManager.NETWORK_PROVIDER -> {
                return accuracy <= 1000f
            }
            LocationManager.GPS_PROVIDER -> {
                return accuracy <= 100f
            }
            "wifi" -> {
                return accuracy <= 200f
            }
            else -> {
                return accuracy <= 500f
            }
        }
    }

    /**
     * Null text fields become empty strings, detailaddr and poiname both copy the full address,
     * and the timestamp is the SDK time as a decimal string.
     */
    private fun packupValue(locationResult: TencentLocation): LocationValue {
        val value = LocationValue(locationResult.latitude, locationResult.longitude, locationResult.address?:"")
        value.apply {
            country = locationResult.nation?:""
            province = locationResult.province ?: ""
            city = locationResult.city?: ""
            cityCode = locationResult.cityCode?: ""
            district = locationResult.district?:""
            street = locationResult.street?: ""
            number = locationResult.streetNo?: ""
            timestamp = locationResult.time.toString()
            //以下字段为原生接口返回字段
            altitude = locationResult.altitude
            accuracy = locationResult.accuracy.toDouble()
            bearing = locationResult.bearing.toDouble()

            detailaddr = locationResult.address?: ""
            poiname = locationResult.address?: ""
        }
        return value
    }
}
