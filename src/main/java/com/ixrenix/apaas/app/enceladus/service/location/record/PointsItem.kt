package com.ixrenix.apaas.app.enceladus.service.location.record

import com.google.gson.annotations.SerializedName

/**
 * 位置包中的一个定位点（submitLocationPackage 的 points）。
 */
data class PointsItem(
    @SerializedName("collecttime") var collecttime: String? = null,
    @SerializedName("deviceinfo") var deviceinfo: String? = null,
    @SerializedName("battery") var battery: String? = null,
    @SerializedName("type") var type: String? = null,
    @SerializedName("lat") var lat: String? = null,
    @SerializedName("lng") var lng: String? = null,
    @SerializedName("address") var address: String? = null,
    @SerializedName("reason") var reason: String? = null,
    @SerializedName("event") var event: String? = null,
    @SerializedName("accuracy") var accuracy: String? = null,
    @SerializedName("lbstype") var lbstype: Int? = null,
    @SerializedName("speed") var speed: String? = null,
    @SerializedName("bearing") var bearing: String? = null,
    @SerializedName("altitude") var altitude: String? = null
)
