/*
 * Gson model of login options: third-party auth entries and SMS and QR-code switches, null when
 * missing.
 */
package com.ixrenix.apaas.servicese.multiplatconfig.data

import com.google.gson.annotations.SerializedName

data class Login(
    @SerializedName("openauths")
    val openauths: List<OpenauthsItem>? = null,
    @SerializedName("enablesms")
    val enablesms: Boolean? = null,
    @SerializedName("enableqrcode")
    val enableqrcode: Boolean? = null
)
