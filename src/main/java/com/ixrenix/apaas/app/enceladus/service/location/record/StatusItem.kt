package com.ixrenix.apaas.app.enceladus.service.location.record

import com.google.gson.annotations.SerializedName

/**
 * 位置包中的一条应用状态（登录、退出、前后台切换）记录（submitLocationPackage 的 status）。
 */
data class StatusItem(
    @SerializedName("appstatus") var appstatus: String? = null,
    @SerializedName("battery") var battery: String? = null,
    @SerializedName("collecttime") var collecttime: String? = null,
    @SerializedName("deviceinfo") var deviceinfo: String? = null
)
