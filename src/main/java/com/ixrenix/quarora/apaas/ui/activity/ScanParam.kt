package com.ixrenix.quarora.apaas.ui.activity

import com.google.zxing.BarcodeFormat
import com.google.zxing.DecodeHintType

/** What the decoder looks for: the barcode formats and the character set. */
class ScanParam(private val formats: List<BarcodeFormat>, private val characterSet: String = "UTF-8") {

    fun convert(): Map<DecodeHintType, Any> = mapOf(
        DecodeHintType.POSSIBLE_FORMATS to formats,
        DecodeHintType.CHARACTER_SET to characterSet
    )

    companion object {
        /** QR codes only. */
        fun defaultQRScanParam() = ScanParam(listOf(BarcodeFormat.QR_CODE))
    }
}
