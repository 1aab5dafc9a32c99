/*
 * Turns one AMap location result into a flat property map under the LocationLog contract. The map
 * is tagged with sdktype "amap" and carries the caller-supplied version and device id. Most keys
 * copy a single getter of the location object. The "others" key holds a nested map built from
 * location.toJson(1) plus trust, scenario and mock flags, or an empty map when toJson returns
 * null.
 */
package com.ixrenix.apaas.lbs.log

import com.amap.api.location.AMapLocation

/**
 * 高德定位日志。
 */
class AMapLocationLog(
    val version: String,
    val deviceid: String,
    val location: AMapLocation
) : LocationLog {
    /**
     * Each call builds a new map from the location's current getter values, so the result is a
     * snapshot taken at call time.
     */
    override fun toProperties(): Map<String, Any> {
        return mutableMapOf<String, Any>().apply {
            put("sdktype", "amap")
            put("version", version)
            put("deviceid", deviceid)
            put("time", location.time)
            put("code", location.errorCode)
            put("reason", location.errorInfo)
            put("latitude", location.latitude)
            put("longitude", location.longitude)

            put("address", location.address)
            put("locationtype", location.locationType)
            put("provider", location.provider)
            put("altitude", location.altitude)
            put("accuracy", location.accuracy)
            put("speed", location.speed)
            put("bearing", location.bearing)
            put("adcode", location.adCode)
            put("coord", location.coordType)
            put("gpsrssi", location.gpsAccuracyStatus)
            put("citycode", location.cityCode)
            put("country", location.country)
            put("province", location.province)
            put("city", location.city)
            put("district", location.district)
            put("street", location.street)
            put("streetnum", location.streetNum)
            // The JSON keys are copied first and the three explicit puts come after them, so if
            // the JSON already has trustedLevel, conScenario or isMock, the getter values
            // overwrite those entries.
            put("others", location.toJson(1)?.let { jsonObject ->
                // 将 JSON 中的所有字段复制到 Map 中
                mutableMapOf<String, Any>().apply {
                    val keys = jsonObject.keys()
                    while (keys.hasNext()) {
                        val key = keys.next()
                        put(key, jsonObject.get(key))
                    }
                    put("trustedLevel", location.trustedLevel)
                    put("conScenario", location.conScenario)
                    put("isMock", location.isMock)
                }
            } ?: emptyMap<String, Any>())
        }
    }
}
