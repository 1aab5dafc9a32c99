/*
 * Gson targets for the UI part of the tenant settings. Ui holds the mobile section, and Mobile has
 * one field per key, named exactly as its lowercase JSON key. A key missing from the JSON leaves
 * its field null.
 */
package com.ixrenix.apaas.servicese.multiplatconfig.data

import com.google.gson.annotations.SerializedName

/** UI settings of the tenant settings; the app reads the mobile part. */
data class Ui(
    @SerializedName("mobile")
    val mobile: Mobile? = null
)

/**
 * Every field is nullable, so readers must treat null as "not set", which is separate from false
 * or an empty string.
 */
data class Mobile(
    @SerializedName("background")
    val background: String? = null,
    @SerializedName("bgimageviewcontentmode")
    val bgimageviewcontentmode: String? = null,
    @SerializedName("enablepagecache")
    val enablepagecache: Boolean? = null,
    @SerializedName("forcecamera")
    val forcecamera: Boolean? = null,
    @SerializedName("localizing")
    val localizing: Boolean? = null,
    @SerializedName("logo")
    val logo: String? = null,
    @SerializedName("offlinebgload")
    val offlinebgload: Boolean? = null,
    @SerializedName("onlineservice")
    val onlineservice: String? = null,
    @SerializedName("pagecachecustomizable")
    val pagecachecustomizable: Boolean? = null,
    @SerializedName("showappsgroupname")
    val showappsgroupname: Boolean? = null,
    @SerializedName("startfalconservice")
    val startfalconservice: Boolean? = null
)
