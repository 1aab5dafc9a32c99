package com.ixrenix.apaas.photolib.camerax

import java.io.Serializable

/**
 * The watermark lines of a photo (page and user, time, date with weekday, address), and whether
 * the watermark is drawn over the shown image rather than burned into the file.
 */
class WaterMarkBean @JvmOverloads constructor(
    var showPreview: Boolean = false,
    var pageAndUserName: String = "",
    var time: String = "",
    var dateAndWeekday: String = "",
    var address: String = ""
) : Serializable
