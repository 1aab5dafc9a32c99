/*
 * Wraps the AMap location and search SDKs behind LocationService. It covers one-shot, continuous
 * and cached location, input tips, nearby POI search and reverse geocoding. start and
 * startConsecutiveLocation first call stop, build a fresh AMapLocationClient into the shared
 * client field and keep the listener only weakly. Every location callback goes through
 * handleResult. That method converts the fix to a LocationValue, fills a blank address from the
 * address cache or a blocking reverse geocode in an IO coroutine, and mostly reports on the main
 * thread. The tip, POI and reverse-geocode searches each build their own SDK request and answer
 * their own listener asynchronously.
 */
package com.ixrenix.apaas.lbs.location

import android.content.Context
import android.util.Log
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.services.core.AMapException
import com.amap.api.services.core.LatLonPoint
import com.amap.api.services.core.PoiItem
import com.amap.api.services.core.ServiceSettings
import com.amap.api.services.geocoder.GeocodeResult
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeAddress
import com.amap.api.services.geocoder.RegeocodeQuery
import com.amap.api.services.geocoder.RegeocodeResult
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.poisearch.PoiResult
import com.amap.api.services.poisearch.PoiSearch
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.LocationUtil
import com.ixrenix.apaas.lbs.QuaroraLBSType
import com.ixrenix.apaas.lbs.listener.OnGeoSearchListener
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.listener.OnPoiSearchListener
import com.ixrenix.apaas.lbs.listener.OnTipSearchListener
import com.ixrenix.apaas.lbs.log.AMapLocationLog
import com.ixrenix.apaas.lbs.log.LocationProbe
import com.ixrenix.apaas.service.R
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.makeSpan
import com.ixrenix.apaas.servicese.flyeye.extension.printStackTraceAndLog
import com.ixrenix.apaas.servicese.flyeye.probe.SpanProbe
import com.ixrenix.apaas.utils.StringUtil
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds at most one running location client, in client; each start path destroys the previous one
 * through stop before creating the next.
 */
class AmpLocationService(context: Context, option: LbsOption) : LocationService {
    /**
     * Held weakly so the service does not keep a caller alive. Callbacks read it at delivery time,
     * so once it is cleared or collected, results are dropped silently.
     */
    private var listener: WeakReference<OnLocationResultListener>? = null
    private var client: AMapLocationClient? = null
    /**
     * Keeps the application context rather than whatever context the caller passed, because it is
     * held for the life of the service and used by every SDK object created here.
     */
    private val context: Context = context.applicationContext
    private val lbsOption: LbsOption = option
    /**
     * Read once at construction and attached to every AMapLocationLog built below.
     */
    private val deviceId = AMapLocationClient.getDeviceId(context)
    /**
     * Sets both the show and the agree flags to true for the location client and for the search
     * services (ServiceSettings), independent of any argument.
     */
    override fun updateUserAgreePrivacy() {
        val agree = true
        AMapLocationClient.updatePrivacyShow(context, agree, agree) // 显示隐私协议
        AMapLocationClient.updatePrivacyAgree(context, agree) // 同意定位隐私协议
        ServiceSettings.updatePrivacyShow(context, agree, agree) // 显示地图隐私协议
        ServiceSettings.updatePrivacyAgree(context, agree) // 同意地图隐私协议
    }

    /**
     * A static call on AMapLocationClient, so it is not tied to this instance's client field.
     */
    override fun setApiKey(key: String) {
        AMapLocationClient.setApiKey(key)
    }

    /**
     * Stops the client only if it is running but always destroys it; the field itself keeps the
     * destroyed instance until the next start replaces it.
     */
    override fun stop() {
        client?.let {
            if (it.isStarted) {
                it.stopLocation()
            }
            it.onDestroy()
        }
        // Clearing the referent makes any handleResult still in flight deliver nothing, which is
        // how a later stop cancels pending results.
        listener?.clear()
    }

    /**
     * One-shot locate; stopFunc runs once, either after client creation fails or after the single
     * result has been delivered.
     */
    override fun start(listener: OnLocationResultListener?, stopFunc: () -> Any?) {
        Log.d(TAG, "AmpLbs begin to locate")
        // Tears down any previous client and listener first, so two locates never share the client
        // field or report to each other's listener.
        stop()
        this.listener = WeakReference(listener)
        // onLocationStart fires before the client exists, so it is seen even when creation fails
        // below.
        this.listener?.get()?.onLocationStart()
        val locationOption = AMapLocationClientOption().apply {
            //设置定位模式为高精度
            locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            //设置是否返回逆地理地址信息
            isNeedAddress = true
            //设置是否开启wifi扫描
            isWifiScan = true
            //设置是否单次定位
            isOnceLocation = true
            //设置定位间隔
            interval = 5000L

            /**
             * 设置是否使用缓存定位
             */
            isLocationCacheEnable = false
            /**
             * 设置是否等待wifi刷新
             */
            isOnceLocationLatest = true
            /**
             * 设置是否使用模拟位置
             */
            isMockEnable = false
        }
        // One span per call; it is ended on the creation-failure path or in the first location
        // callback.
        val span = FlyEye.makeSpan("AmpLocationService")
        span?.setAttribute("type", "single")
        try {
            client = AMapLocationClient(context)
        } catch (ignore: Exception) {
            // On failure, the span is marked as an error and both failure callbacks get the
            // exception text before stopFunc runs.
            ignore.printStackTraceAndLog()
            span?.recordException(ignore)?.setErrorStatus()?.end()
            // Nulling the field makes the client?.let below a no-op, so no locate starts after a
            // failure.
            client = null
            this.listener?.get()?.onLocationFailed(ignore.toString())
            this.listener?.get()?.onLbsFailedWithDetail(LocErrorDesc.FAILED, ignore.toString())
            stopFunc()
        }
        client?.let {
            it.setLocationOption(locationOption)
            // With isOnceLocation set, this callback is expected once; it records the result on
            // the span and hands the fix to handleResult.
            it.setLocationListener { location ->
                Log.d(TAG, "AmpLbs get result: ${location?.address}")
                // Uses the logged properties of the fix, or an empty map when the fix or its
                // properties are null, so the attribute is always a map.
                span?.setAttribute("result",
                    location?.run {
                        AMapLocationLog(getVersion(), deviceId, this).toProperties() ?: emptyMap<String, Any>()
                    } ?: emptyMap<String, Any>()
                )?.setOKStatus()?.end()
                // Passed as afterResponse, so stop and stopFunc run only after the listener has
                // been called on the main thread.
                handleResult(location) {
                    stop()
                    stopFunc()
                }
            }
            it.startLocation()
        }
    }

    /**
     * Continuous locate; results keep flowing to handleResult until stop is called, with no
     * completion callback.
     */
    override fun startConsecutiveLocation(listener: OnLocationResultListener?) {
        stop()
        this.listener = WeakReference(listener)
        // Requires a non-null listener that is still reachable; the double assertion throws
        // otherwise.
        this.listener!!.get()!!.onLocationStart()
        // Unlike start, isOnceLocation is not set and the interval comes from
        // lbsOption.lbsInterval, so the client keeps reporting.
        val locationOption = AMapLocationClientOption().apply {
            //设置定位模式为高精度
            locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            //设置是否返回逆地理地址信息
            isNeedAddress = true
            //设置是否开启wifi扫描
            isWifiScan = true
            //设置定位间隔
            interval = lbsOption.lbsInterval.toLong()

            /**
             * 设置是否使用缓存定位
             */
            isLocationCacheEnable = false
            /**
             * 设置是否等待wifi刷新
             */
            isOnceLocationLatest = true
            /**
             * 设置是否使用模拟位置
             */
            isMockEnable = false
        }
        val span = FlyEye.makeSpan("AmpLocationService")
        span?.setAttribute("type", "consecutive")
        try {
            client = AMapLocationClient(context)
        } catch (ignore: Exception) {
            // Creation failure is only logged and recorded on the span; the listener gets no
            // failure callback here.
            ignore.printStackTraceAndLog()
            span?.recordException(ignore)?.setErrorStatus()?.end()
        }
        client?.let {
            it.setLocationOption(locationOption)
            it.setLocationListener { location ->
                Log.d(TAG, "AmpLbs get consecutive lbs result: ${location?.address}")
                span?.setAttribute("result",
                    location?.run {
                        AMapLocationLog(getVersion(), deviceId, this).toProperties() ?: emptyMap<String, Any>()
                    } ?: emptyMap<String, Any>()
                )?.setOKStatus()?.end()
                // No afterResponse is passed, so nothing stops the client after a result.
                handleResult(location)
            }
            it.startLocation()
        }
    }

    /**
     * True only when a client exists and reports itself started.
     */
    override fun isStarted(): Boolean {
        client?.let { if (it.isStarted) return true }
        return false
    }

    /**
     * Only reads the SDK's last known location and never starts locating. The client created here
     * is kept local and destroyed after the read.
     */
    override fun getLocationCache(): LocationValue {
        val locationOption = AMapLocationClientOption().apply {
            //设置定位模式为高精度
            locationMode = AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
            //设置是否返回逆地理地址信息
            isNeedAddress = true
            //设置是否开启wifi扫描
            isWifiScan = true
            //设置是否单次定位
            isOnceLocation = true
            //设置定位间隔
            interval = 5000L

            /**
             * 设置是否使用缓存定位
             */
            isLocationCacheEnable = false
            /**
             * 设置是否等待wifi刷新
             */
            isOnceLocationLatest = true
            /**
             * 设置是否使用模拟位置
             */
            isMockEnable = false
        }
        var cache: AMapLocation? = null
        val span = FlyEye.makeSpan("AmpLocationService")
        span?.setAttribute("type", "cache")
        // A separate local client, so reading the cache never replaces or stops the one in the
        // client field.
        var cacheClient: AMapLocationClient? = null
        try {
            cacheClient = AMapLocationClient(context)
        } catch (ignore: Exception) {
            ignore.printStackTraceAndLog()
            span?.recordException(ignore)?.setErrorStatus()?.end()
        }
        cacheClient?.let {
            it.setLocationOption(locationOption)
            // lastKnownLocation only reads what the SDK already holds; it may be null when nothing
            // has been located yet.
            cache = it.lastKnownLocation
            span?.setAttribute("result",
                cache?.run {
                    // Inside run, it still refers to cacheClient, so the version comes from this
                    // client, not from getVersion and the field.
                    AMapLocationLog(it.version ?: "", deviceId, this).toProperties() ?: emptyMap<String, Any>()
                } ?: emptyMap<String, Any>()
            )?.setOKStatus()?.end()
            it.onDestroy()
        }
        // Converts whatever was read; a null cache or a failed creation yields the fallback value
        // built by convertCachedResult.
        return convertCachedResult(cache)
    }

    /**
     * Asks the SDK for input suggestions; the answer arrives asynchronously on the tips listener.
     */
    override fun doTipSearch(keyWord: String?, listener: OnTipSearchListener?) {
        val inputquery = InputtipsQuery(keyWord, "")
        val inputTips = Inputtips(context, inputquery)
        inputTips.setInputtipsListener { tipList, rCode ->
            if (rCode == AMapException.CODE_AMAP_SUCCESS) {// 正确返回
                listener?.onResult(ArrayList<LocationValue>().apply {
                    // Tips without a point are skipped. Each kept tip gets district plus address
                    // as its address, and address plus name as detailaddr.
                    tipList.forEach { tip ->
                        tip.point?.also {
                            add(LocationValue(tip.district + tip.address, tip.name, it.latitude, it.longitude).apply {
                                district = tip.district
                                detailaddr = tip.address + tip.name
                            })
                        }
                    }
                })
            } else {
                // Any non-success code is reported with an empty message; the code itself is not
                // passed on.
                listener?.onFailed("")
            }
        }
        inputTips.requestInputtipsAsyn()
    }

    /**
     * Keyword search limited to 5000 m around item; the cityCode argument is not read.
     */
    override fun doPoiSearch(keyWord: String?, cityCode: String?, item: LocationValue?, listener: OnPoiSearchListener?) {
        val query = PoiSearch.Query(keyWord ?: "", "", "")
        // keyWord表示搜索字符串
        query.pageSize = 20 // 设置每页最多返回多少条poiItem
        query.pageNum = 0 // 设置查第一页
        // Limits results to the city of the query.
        query.cityLimit = true
        try {
            val poiSearch = PoiSearch(context, query)
            // A null item throws at the assertion and lands in the catch below, so the listener is
            // never called in that case.
            val searchBound = PoiSearch.SearchBound(LatLonPoint(item!!.latitude, item.longitude), 5000, true)
            // 设置周边搜索的中心点以及区域
            poiSearch.bound = searchBound
            poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
                override fun onPoiSearched(poiResult: PoiResult, rCode: Int) {
                    // With a null listener, the result is discarded.
                    if (listener != null) {
                        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                            listener.onResult(ArrayList<LocationPoiValue>().apply {
                                poiResult.pois.forEach { poi ->
                                    add(LocationPoiValue().apply {
                                        title = poi.title
                                        // The address concatenates province, city, area and
                                        // snippet. For example, "P", "C", "A" and "No. 3" become
                                        // "PCANo. 3", with the POI title as the name.
                                        point = LocationValue(
                                            poi.provinceName + poi.cityName + poi.adName + poi.snippet,
                                            poi.title,
                                            poi.latLonPoint.latitude,
                                            poi.latLonPoint.longitude
                                        ).apply {
                                            detailaddr = poi.snippet
                                            province = poi.provinceName
                                            city = poi.cityName
                                            district = poi.adName
                                        }
                                    })
                                }
                            })
                        } else {
                            listener.onFailed("")
                        }
                    }
                }

                // Single-item lookups are never requested here, so this callback has no work.
                override fun onPoiItemSearched(poiItem: PoiItem, rCode: Int) {
                }
            })
            poiSearch.searchPOIAsyn()
        } catch (e: Exception) {
            // Only logged; the listener gets neither a result nor a failure.
            e.printStackTraceAndLog()
        }
    }

    /**
     * Same as doPoiSearch but with an empty keyword, so it lists POIs of any kind within 5000 m of
     * item.
     */
    override fun doPoiSearchAround(item: LocationValue?, listener: OnPoiSearchListener?){
        val query = PoiSearch.Query("", "", "")
        query.pageSize = 20 // 设置每页最多返回多少条poiItem
        query.pageNum = 0 // 设置查第一页
        query.cityLimit = true
        try {
            val poiSearch = PoiSearch(context, query)
            val searchBound = PoiSearch.SearchBound(LatLonPoint(item!!.latitude, item.longitude), 5000, true)
            // 设置周边搜索的中心点以及区域
            poiSearch.bound = searchBound
            poiSearch.setOnPoiSearchListener(object : PoiSearch.OnPoiSearchListener {
                override fun onPoiSearched(poiResult: PoiResult, rCode: Int) {
                    if (listener != null) {
                        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
                            listener.onResult(ArrayList<LocationPoiValue>().apply {
                                poiResult.pois.forEach { poi ->
                                    add(LocationPoiValue().apply {
                                        title = poi.title
                                        point = LocationValue(
                                            poi.provinceName + poi.cityName + poi.adName + poi.snippet,
                                            poi.title,
                                            poi.latLonPoint.latitude,
                                            poi.latLonPoint.longitude
                                        ).apply {
                                            detailaddr = poi.snippet
                                            province = poi.provinceName
                                            city = poi.cityName
                                            district = poi.adName
                                        }
                                    })
                                }
                            })
                        } else {
                            listener.onFailed("")
                        }
                    }
                }

                override fun onPoiItemSearched(poiItem: PoiItem, rCode: Int) {
                }
            })
            poiSearch.searchPOIAsyn()
        } catch (e: Exception) {
            e.printStackTraceAndLog()
        }
    }

    override fun doGeoSearch(content: String?, listener: OnGeoSearchListener?) {
        TODO("Not yet implemented")
    }

    /**
     * Asynchronous reverse geocode of one point; the listener always receives a LocationValue, on
     * success or failure.
     */
    override fun geoPointSearch(lat: Double, lon: Double, listener: OnGeoSearchListener){
        val geoSearch = GeocodeSearch(context)
        geoSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult?, rCode: Int) {
                // Either a non-success code or a missing address counts as failure.
                val rAddress: RegeocodeAddress? = regeocodeResult?.getRegeocodeAddress()
                if (rCode != AMapException.CODE_AMAP_SUCCESS || rAddress == null) {
                    // A failed lookup answers with the error in exception and blank province and
                    // city, which the callers strip from a district they already hold.
                    listener.onResult(LocationValue(lat, lon, "", "errorCode: $rCode").apply { province = ""; city = "" })
                    return
                }
                // Maps building to poiname and neighborhood to street.
                val lctVal = LocationValue(lat, lon, rAddress.formatAddress).apply {
                    country = rAddress.country
                    province = rAddress.province
                    city = rAddress.city
                    cityCode = rAddress.cityCode
                    district = rAddress.district
                    poiname = rAddress.building
                    street = rAddress.neighborhood

                    // Removes every occurrence of province, city and district. For example,
                    // "ZhejiangHangzhouXihuLane 5" with those three parts becomes "Lane 5".
                    detailaddr = rAddress.formatAddress.replace(rAddress.province, "").replace(rAddress.city, "").replace(rAddress.district, "")
                }
                listener.onResult(lctVal)
            }

            override fun onGeocodeSearched(geocodeResult: GeocodeResult, rCode: Int) {
                geocodeResult.geocodeAddressList
            }
        })
        // 参数为经纬度
        val geoQuery = RegeocodeQuery(LatLonPoint(lat, lon), 200f, GeocodeSearch.AMAP)
        // 执行逆地址编码查询
        try {
            // An AMapException here is only printed; the listener is not called.
            geoSearch.getFromLocationAsyn(geoQuery);
        } catch (e: AMapException) {
            e.printStackTrace();
        }
    }

    /**
     * A successful fix gets a full conversion. Otherwise the result is a 0.0, 0.0 value whose
     * exception carries the reason; for example, code 4 with info "x" gives "errorCode: 4
     * error_info: x".
     */
    private fun convertCachedResult(result: AMapLocation?): LocationValue {
        val loc = LocationValue(0.0, 0.0, "")
        if (result != null) {
            if (result.errorCode == AMapLocation.LOCATION_SUCCESS) {
                return conevertAmpResultToLocValue(result)
            } else {
                loc.exception = "errorCode: " + result.errorCode + " error_info: " + result.errorInfo
            }
        } else {
            // A null input (no cache or no client) gets a fixed message with an empty code.
            loc.exception = "errorCode: error_info: 未能获取到缓存定位"
        }
        return loc
    }

    protected fun doSearchQuery(context: Context?, keyWord: String?) {}

    /**
     * Sends a probe for every non-null fix, before any filtering, so rejected and failed fixes are
     * logged too.
     */
    private fun writeLog(result: AMapLocation?) {
        result ?: return
        FlyEye.sendProbeAsync {
            LocationProbe(
                AMapLocationLog(
                    getVersion(), deviceId, result
                )
            )
        }
    }

    /**
     * Reads the version from the client field, giving an empty string when there is no client.
     */
    private fun getVersion(): String {
        return client?.version ?: ""
    }

    /**
     * Turns one SDK fix into listener callbacks and, when given, runs afterResponse once the fix
     * is handled. It works in an IO coroutine because the address fallback may block on network
     * and storage.
     */
    @JvmOverloads
    fun handleResult(result: AMapLocation?, afterResponse: (() -> Any?)? = null) {
        writeLog(result)
        GlobalScope.launch(Dispatchers.IO) {
            // A null fix ends here without any callback and without afterResponse.
            if (result == null) return@launch
            if (result.errorCode == AMapLocation.LOCATION_SUCCESS) {
                //根据配置项看是否需要对定位精确度进行限制
                if (this@AmpLocationService.lbsOption.accurateMode  && !LocationUtil.isGDLocationValid(result)) {
                    // These two failure callbacks run on the IO thread, unlike every other
                    // delivery in this method, which switches to Main.
                    listener?.get()?.onLocationFailed("定位类型是: ${result.locationType} 定位偏差大于: ${result.accuracy}")
                    listener?.get()?.onLbsFailedWithDetail(LocErrorDesc.INVALID, "定位类型是: ${result.locationType} 定位偏差大于: ${result.accuracy}")
                    withContext(Dispatchers.Main) { afterResponse?.invoke() }
                    return@launch
                }
                // Converted before the address check, so loc carries the SDK address, which may be
                // blank.
                val loc = conevertAmpResultToLocValue(result)
                // A blank SDK address is filled from the cache or from a reverse geocode; a
                // non-blank one is cached as is.
                if (StringUtil.isBlank(loc.address)) {
                    //若当前定位点离地址缓存点大于50米，就执行逆地理编码，否则直接用地址缓存点的地址信息
                    // 获取缓存的定位点
                    val distance = LocationUtil.getDistanceWithCachePoint(
                        context,
                        loc.latitude, loc.longitude
                    )
                    // Within 0..50 reuses the cached address; for example, 30 reuses it, while 120
                    // or any negative value geocodes again.
                    if (distance in 0..50) {
                        val addrCache = LocationUtil.getCurrentLocationAddress(context)
                        loc.address = addrCache
                    } else {
                        // The synchronous geoSearch result, or an empty string, is stored and
                        // cached even when empty.
                        loc.address =
                            geoSearch(loc.latitude, loc.longitude, context)
                        //缓存结果
                        LocationUtil.saveLocationToSharePre(
                            context,
                            loc.latitude, loc.longitude, loc.accuracy.toFloat(), loc.address
                        )
                    }
                } else {
                    //缓存结果
                    LocationUtil.saveLocationToSharePre(
                        context,
                        loc.latitude, loc.longitude, loc.accuracy.toFloat(), loc.address
                    )
                }
                // Attaches the logged fix properties to the value sent to the listener.
                loc.properties = AMapLocationLog(getVersion(), deviceId, result).toProperties()
                // The listener is called before afterResponse, because afterResponse may call
                // stop, which clears the listener.
                withContext(Dispatchers.Main) {
                    loc.run { listener?.get()?.onLocationResult(this) }
                    afterResponse?.invoke()
                }
            } else {
                // Builds "code info" with the trailing help sentence cut off. For example, code 7
                // with info "abc" gives "7 abc", and an empty info gives just "7".
                val errorInfo = StringBuilder(result.errorCode.toString())
                val errInfo = result.errorInfo
                if (null != errInfo && !errInfo.isEmpty()) {
                    errorInfo.append(" ")
                    // 去掉错误码说明链接部分
                    val end = errInfo.indexOf(" 请到http://lbs.amap.com/api/android-location-sdk/guide/utilities/errorcode/查看错误码说明")
                    // Appends only up to the help sentence, or the whole info when it is absent.
                    errorInfo.append(errInfo, 0, if (end >= 0) end else errInfo.length)
                }
                withContext(Dispatchers.Main) {
                    listener?.get()?.run {
                        onLocationFailed("$errorInfo")
                        // 错误码12表示缺少定位权限
                        val noPermission = result.errorCode == AMapLocation.ERROR_CODE_FAILURE_LOCATION_PERMISSION
                        onLbsFailedWithDetail(
                            if (noPermission)
                                LocErrorDesc.PERMISSSION_DENIED
                            else LocErrorDesc.FAILED,
                            if (noPermission)
                                context.getString(R.string.lbs_service_unable)
                            else
                                "$errorInfo"
                        )

                    }
                    // Runs even if the listener is gone, so start still stops and calls stopFunc.
                    afterResponse?.invoke()
                }
                Log.e("AmapError", "location Error, ErrCode:" + result.errorCode + ", errInfo:" + result.errorInfo)
            }
        }
    }

    /**
     * Copies the SDK fix into a LocationValue tagged as AMAP, converting speed to Float and
     * accuracy and bearing to Double.
     */
    private fun conevertAmpResultToLocValue(originVal: AMapLocation): LocationValue {
        val loc_Value = LocationValue(originVal.latitude, originVal.longitude, originVal.address)
        loc_Value.lbsType = QuaroraLBSType.AMAP
        loc_Value.country = originVal.country
        loc_Value.province = originVal.province
        loc_Value.city = originVal.city
        loc_Value.cityCode = originVal.cityCode
        loc_Value.district = originVal.district
        loc_Value.street = originVal.street
        loc_Value.number = originVal.streetNum
        // The fix time as its decimal string.
        loc_Value.timestamp = originVal.time.toString()
        loc_Value.altitude = originVal.altitude
        loc_Value.speed = originVal.speed.toFloat()
        loc_Value.locType = originVal.locationType
        loc_Value.accuracy = originVal.accuracy.toDouble()
        loc_Value.bearing = originVal.bearing.toDouble()
        // Street, number and POI name, with nulls as empty. For example, "Main St", "8" and null
        // give "Main St8".
        loc_Value.detailaddr = StringBuilder().apply {
            append(originVal.street ?: "")
            append(originVal.streetNum ?: "")
            append(originVal.poiName ?: "")
        }.toString()
        loc_Value.poiname = originVal.poiName ?: ""
        return loc_Value
    }

    /**
     * Blocking reverse geocode that returns the formatted address, or an empty string on a null
     * result or an AMapException. It is called only from handleResult's IO coroutine.
     */
    private fun geoSearch(latitude: Double, longitude: Double, context: Context): String {
        // 反地理
        val geoSearch = GeocodeSearch(context)
        // The listener does nothing because getFromLocation below returns its result directly.
        geoSearch.setOnGeocodeSearchListener(object : GeocodeSearch.OnGeocodeSearchListener {
            override fun onGeocodeSearched(geocodeResult: GeocodeResult, rCode: Int) {
            }

            override fun onRegeocodeSearched(regeocodeResult: RegeocodeResult, rCode: Int) {
            }
        })
        // 参数为经纬度
        val geoQuery = RegeocodeQuery(LatLonPoint(latitude, longitude), 200f, GeocodeSearch.AMAP)
        // 执行逆地址编码查询
        try {
            // Queries within 200 m of the point, in AMAP coordinates.
            val addr = geoSearch.getFromLocation(geoQuery)
            addr?.formatAddress?.run { return this }
        } catch (e: AMapException) {
            e.printStackTrace();
        }
        return ""
    }

    companion object {
        private val TAG = AmpLocationService::class.java.simpleName
        private const val LBS_TYPE_ONCE = 16
        private const val LBS_TYPE_CONSECUTIVE = 17

        private val logThread: ExecutorService = Executors.newSingleThreadExecutor()
    }
}
