package com.ixrenix.apaas.servicese.multiplatconfig.data

import com.google.gson.annotations.SerializedName

/** One third-party login entry of the tenant settings. */
data class OpenauthsItem(
    @SerializedName("isenable")
    val isenable: Boolean = false,
    @SerializedName("logo")
    val logo: String = "",
    @SerializedName("loginurl")
    val loginurl: String = ""
)
