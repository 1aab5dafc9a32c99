package com.ixrenix.apaas.vm.scene.receipt

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter

/**
 * Draws the last payment QR code (ReceiptRequestManager.qrCodeUrl) as a 200dp square bitmap;
 * null when there is none.
 */
fun ioData(context: Context): Bitmap? {
    val url = ReceiptRequestManager.qrCodeUrl
    if (url.isNullOrEmpty()) return null
    val size = (200 * context.resources.displayMetrics.density).toInt()
    val matrix = QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, size, size)
    val pixels = IntArray(size * size) { if (matrix.get(it % size, it / size)) Color.BLACK else Color.WHITE }
    return Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888)
}
