package com.ixrenix.apaas.servicese.multiplatconfig.data

import com.google.gson.annotations.SerializedName

/** Telemetry (FlyEye) settings of the tenant; stored as JSON in LastLoginEntHistory.flyeye. */
data class Log(
    @SerializedName("isEnable")
    val isEnable: Boolean? = null,
    @SerializedName("isEnableProbe")
    val isEnableProbe: Boolean? = null,
    @SerializedName("address")
    val address: String? = null
)
