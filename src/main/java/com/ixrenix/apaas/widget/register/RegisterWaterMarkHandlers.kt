package com.ixrenix.apaas.widget.register

import com.ixrenix.apaas.photolib.util.WaterMarkHandler

/**
 * Watermark of a photo taken for a page's getPhoto call: the text built for that call.
 */
class HandlePhotoWaterMarkHandler(private val waterMark: String?) : WaterMarkHandler {
    override fun makeWaterMark(): String = waterMark ?: ""
}

/**
 * Watermark of the album photos picked for a page's getPhoto call.
 */
class HandlePhotosWaterMarkHandler(private val waterMark: String?) : WaterMarkHandler {
    override fun makeWaterMark(): String = waterMark ?: ""
}
