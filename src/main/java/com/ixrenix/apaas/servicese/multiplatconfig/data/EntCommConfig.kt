/*
 * Gson model of shared enterprise configuration with password, ui, log and login sections, each
 * null when absent.
 */
package com.ixrenix.apaas.servicese.multiplatconfig.data

import com.google.gson.annotations.SerializedName

data class EntCommConfig(
    @SerializedName("password")
    val password: Password? = null,
    @SerializedName("ui")
    val ui: Ui? = null,
    @SerializedName("log")
    val log: Log? = null,
    @SerializedName("login")
    val login: Login? = null
)
