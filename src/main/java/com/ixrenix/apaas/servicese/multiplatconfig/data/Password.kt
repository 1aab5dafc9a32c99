package com.ixrenix.apaas.servicese.multiplatconfig.data

import com.google.gson.annotations.SerializedName

/** Password rules of the tenant settings. */
data class Password(
    @SerializedName("checkexp")
    val checkexp: String? = null,
    @SerializedName("checktips")
    val checktips: String? = null,
    @SerializedName("encrymode")
    val encrymode: Int? = null,
    @SerializedName("forcechange")
    val forcechange: Boolean? = null,
    @SerializedName("initial")
    val initial: String? = null,
    @SerializedName("resetway")
    val resetway: Int? = null
)
