/*
 * Turns PhotoBean's raw strings into typed values through computed getters, each re-evaluated on
 * every access. It also reads one extra key, checkwatermark, after the superclass init has filled
 * the inherited fields.
 */
package com.ixrenix.apaas.widget.bean

import android.text.TextUtils
import com.google.gson.JsonObject
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.widget.view.photo.PhotoQuality
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkStyle

class PhotoModel(params: JsonObject?) : PhotoBean(params) {

    /**
     * 检查自动添加的水印是否有问题
     */
    private var checkWaterMark: String = ""

    init {
        if (params != null) checkWaterMark = getJsonStr(params, "checkwatermark", "")
    }

    val deviceType: DeviceType get() {
        // Only source "0" opens the camera, and null, "1" or anything else gives Album.
        return if ("0" == source) DeviceType.Camera else DeviceType.Album
    }

    val photoCount: Int get() {
        return SafeParser.safeToInt(maxNumber, 9)
    }


    /**
     * 是否显示水印
     */
    val displayWaterMark: Boolean get() {
        return waterMarkRequired == "1"
    }

    val photoWaterMarkStyle: PhotoWaterMarkStyle get() {
        val style: PhotoWaterMarkStyle
        // An empty style, including one cleared for the attached composite, maps to CLEAR.
        style = if (TextUtils.isEmpty(waterMarkStyle)) {
            PhotoWaterMarkStyle.CLEAR
        } else {
            PhotoWaterMarkStyle.match(waterMarkStyle)
        }
        return style
    }

    val photoWaterMarkComposite: String get() {
        // A null or empty composite is reported as "blended", so the non-null assertion below only
        // runs on a present value.
        return if (TextUtils.isEmpty(waterMarkComposite)) {
            "blended"
        } else {
            waterMarkComposite!!
        }
    }

    val photoQuality: PhotoQuality get() {
        val quality: PhotoQuality
        // Empty compression means Compress_2, and otherwise the parsed level is passed to match
        // with 2 as the parse fallback.
        quality = if (TextUtils.isEmpty(compression)) {
            PhotoQuality.Compress_2
        } else {
            PhotoQuality.match(SafeParser.safeToInt(compression, 2))
        }
        return quality
    }

    val mustWaterMark: Boolean get() {
        // Only the exact string "1" enables the check, and an empty or absent key gives false.
        return if (TextUtils.isEmpty(checkWaterMark)) false else checkWaterMark == "1"

    }
}
