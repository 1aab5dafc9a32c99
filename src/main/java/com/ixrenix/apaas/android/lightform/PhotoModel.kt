/*
 * Reads photo-field settings from the JSON of the parent bean and turns the raw strings into typed
 * values with defaults. Flags count as true only for "1". Empty strings fall back to CLEAR
 * watermark style, "blended" composite and `Compress_2` quality. The extra "checkwatermark" key is
 * read once at construction.
 */
package com.ixrenix.apaas.android.lightform

import android.text.TextUtils
import com.google.gson.JsonObject
import com.ixrenix.apaas.utils.SafeParser
import com.ixrenix.apaas.vm.model.widget.FormPhotoBean
import com.ixrenix.apaas.widget.view.photo.PhotoQuality
import com.ixrenix.apaas.widget.view.photo.PhotoWaterMarkStyle

class PhotoModel(params: JsonObject?) : FormPhotoBean(params) {

    private var checkWaterMark: String = ""

    val deviceType: DeviceType get() {
        // Only "0" selects Camera; any other value, including empty, selects Album.
        return if (source == "0") DeviceType.Camera else DeviceType.Album
    }

    val photoCount: Int get() {
        // 9 is the fallback given to `SafeParser`.
        return SafeParser.safeToInt(maxNumber, 9)
    }

    val displayWaterMark: Boolean get() {
        return waterMarkRequired == "1"
    }

    public fun getPhotoWaterMarkStyle(): PhotoWaterMarkStyle {
        return if (TextUtils.isEmpty(waterMarkStyle)) {
            PhotoWaterMarkStyle.CLEAR
        } else {
            PhotoWaterMarkStyle.match(waterMarkStyle)
        }
    }

    val photoWaterMarkComposite: String get() {
        return if (TextUtils.isEmpty(waterMarkComposite)) {
            "blended"
        } else {
            waterMarkComposite
        }
    }

    val photoQuality: PhotoQuality get() {
        return if (TextUtils.isEmpty(compression)) {
            PhotoQuality.Compress_2
        } else {
            // A nonempty value goes through `SafeParser` with 2 as its fallback before being
            // matched.
            PhotoQuality.match(SafeParser.safeToInt(compression, 2))
        }
    }

    val mustWaterMark: Boolean get() {
        if (TextUtils.isEmpty(checkWaterMark)) {
            return false
        } else {
            return checkWaterMark == "1"
        }
    }

    init {
        if (params != null) {
            // Missing JSON leaves the empty default, so `mustWaterMark` is false.
            checkWaterMark = getJsonStr(params, "checkwatermark", "")
        }
    }
}
