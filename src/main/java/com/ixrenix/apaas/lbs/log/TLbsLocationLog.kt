/*
 * Builds the same flat key set as the AMap log for a Tencent location result, tagged with sdktype
 * "tlbs". The location, error code and reason may each be null, and each missing value becomes an
 * empty string. As a result, every key is always present with a non-null value. When location is
 * null, "latitude" holds "" rather than a number, so value types differ per key depending on
 * input.
 */
package com.ixrenix.apaas.lbs.log

import com.tencent.map.geolocation.TencentLocation

/**
 * 腾讯定位日志。
 */
class TLbsLocationLog(
    val version: String,
    val location: TencentLocation?,
    val error: Int?,
    val reason: String?
) : LocationLog {
    override fun toProperties(): Map<String, Any> {
        return mutableMapOf<String, Any>().apply {
            put("sdktype", "tlbs")
            put("version", version)
            // deviceid and locationtype (below) are always empty strings in this log, whatever the
            // inputs.
            put("deviceid", "") // TODO：腾讯定位获取 DeviceId ？
            put("time", location?.time ?: "")
            // error and reason are independent of location, so a failed fix with a null location
            // still reports its code and reason.
            put("code", error ?: "")
            put("reason", reason ?: "")
            put("latitude", location?.latitude ?: "")
            put("longitude", location?.longitude ?: "")
            put("address", location?.address ?: "")
            put("locationtype", "")
            put("provider", location?.provider ?: "")
            put("altitude", location?.altitude ?: "")
            put("accuracy", location?.accuracy ?: "")
            put("speed", location?.speed ?: "")
            put("bearing", location?.bearing ?: "")
            put("adcode", location?.getadCode() ?: "")
            put("coord", location?.coordinateType ?: "")
            put("gpsrssi", location?.gpsRssi ?: "")
            put("citycode", location?.cityCode ?: "")
            put("country", location?.nation ?: "")
            put("province", location?.province ?: "")
            put("city", location?.city ?: "")
            put("district", location?.district ?: "")
            put("street", location?.street ?: "")
            put("streetnum", location?.streetNo ?: "")
            // "others" always has these four keys. sourceProvider repeats the same provider value
            // stored under "provider".
            put("others", mapOf(
                "isMock" to (location?.isMockGps() ?: ""),
                "sourceProvider" to (location?.provider ?: ""),
                "fakeProbability" to (location?.fakeProbability ?: ""),
                "fakeReason" to (location?.fakeReason ?: "")
            ))
        }
    }
}
