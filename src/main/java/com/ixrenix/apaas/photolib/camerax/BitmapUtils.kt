/*
 * Turns a CameraX preview frame into a Bitmap in three steps. getBitmap checks the format, and
 * yuv420ToNv21 copies the three planes into one NV21 array. That array is then JPEG-compressed at
 * quality 90 in memory and decoded back.
 */
package com.ixrenix.apaas.photolib.camerax

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Rect
import android.graphics.YuvImage
import androidx.camera.core.ImageProxy
import java.io.ByteArrayOutputStream

/**
 * 预览帧转 Bitmap：YUV_420_888 的三个平面拼成 NV21，经 YuvImage 压成 JPEG 再解码。
 */
object BitmapUtils {

    fun getBitmap(image: ImageProxy): Bitmap? {
        // Null for any other format or for fewer than three planes, since yuv420ToNv21
        // destructures the first three.
        if (image.format != ImageFormat.YUV_420_888 || image.planes.size < 3) return null
        val nv21 = yuv420ToNv21(image)
        val out = ByteArrayOutputStream()
        YuvImage(nv21, ImageFormat.NV21, image.width, image.height, null)
            .compressToJpeg(Rect(0, 0, image.width, image.height), 90, out)
        val bytes = out.toByteArray()
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    private fun yuv420ToNv21(image: ImageProxy): ByteArray {
        val width = image.width
        val height = image.height
        // A full luma plane plus half as many bytes of interleaved chroma: 640x480 gives 307200 +
        // 153600 = 460800 bytes.
        val nv21 = ByteArray(width * height * 3 / 2)
        val (yPlane, uPlane, vPlane) = image.planes
        var pos = 0
        val y = yPlane.buffer
        for (row in 0 until height) {
            // Indexing by rowStride and pixelStride skips padding at row ends and handles packed
            // or interleaved planes alike.
            for (col in 0 until width) nv21[pos++] = y.get(row * yPlane.rowStride + col * yPlane.pixelStride)
        }
        val u = uPlane.buffer
        val v = vPlane.buffer
        for (row in 0 until height / 2) {
            for (col in 0 until width / 2) {
                // Chroma is read once per 2x2 block and written V before U, the byte order NV21
                // expects.
                nv21[pos++] = v.get(row * vPlane.rowStride + col * vPlane.pixelStride)
                nv21[pos++] = u.get(row * uPlane.rowStride + col * uPlane.pixelStride)
            }
        }
        return nv21
    }
}
