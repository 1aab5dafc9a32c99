/*
 * Gson model for a member's upload payload. Each field maps to the JSON key shown and defaults to
 * null.
 */
package com.ixrenix.apaas.app.enceladus.service.location.record

import com.google.gson.annotations.SerializedName

data class UserLbsUploadInfo(
    @SerializedName("memberid")
    var memberid: String? = null,
     @SerializedName("status")
    var status:MutableList<StatusItem>? = null,
    @SerializedName("points")
    var points:MutableList<PointsItem>? = null){

    }
