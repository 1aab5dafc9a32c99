/*
 * Defines the location contract: privacy consent and key setup, geocoding and place searches that
 * report through their own listeners, single or continuous positioning, and the last cached fix.
 */
package com.ixrenix.apaas.lbs.location

import com.ixrenix.apaas.lbs.listener.OnGeoSearchListener
import com.ixrenix.apaas.lbs.listener.OnLocationResultListener
import com.ixrenix.apaas.lbs.listener.OnPoiSearchListener
import com.ixrenix.apaas.lbs.listener.OnTipSearchListener

interface LocationService {

    fun updateUserAgreePrivacy()

    //设置appkey
    fun setApiKey(key: String)

    fun geoPointSearch(lat: Double, lon: Double, listener: OnGeoSearchListener)

    //地址编码
    fun doGeoSearch(content: String?, listener: OnGeoSearchListener?)

    //联想搜索--周边地址查询
    fun doPoiSearch(keyWorld: String?, cityCode: String?, item: LocationValue?, listener: OnPoiSearchListener?)
    fun doPoiSearchAround(item: LocationValue?, listener: OnPoiSearchListener?)
    fun doTipSearch(content: String?, listener: OnTipSearchListener?)

    /**
     * The stop callback tells the caller that a single request has ended; TlbsService runs it
     * after success, failure or an exception.
     */
    fun start(listener: OnLocationResultListener?, stop: () -> Any?)
    fun startConsecutiveLocation(listener: OnLocationResultListener?)

    fun stop()

    fun isStarted(): Boolean


    fun getLocationCache(): LocationValue?
}
