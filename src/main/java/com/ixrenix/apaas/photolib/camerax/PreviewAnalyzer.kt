/*
 * Compares camera preview frames on demand. Each call to enableAFrameAnalyze arms analysis of the
 * next frame CameraX delivers, and that frame disarms it. The first converted frame is reported as
 * START and stored. Later frames are checked against the stored one on a coarse pixel grid,
 * reported as DIFF or SAME, and then replace it. A failed conversion reports NO_RESULT with a null
 * bitmap, and the listener runs on the analysis thread while the lock is held.
 */
package com.ixrenix.apaas.photolib.camerax

import android.graphics.Bitmap
import android.util.Log
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import kotlin.math.min

class PreviewAnalyzer(private val listener: (Bitmap?, PreviewAnalyzeStatus) -> Unit) :
    ImageAnalysis.Analyzer {
    companion object {
        private const val TAG = "PreviewAnalyzer"
    }

    private var enable: Boolean = false
    private var preBitmap: Bitmap? = null

    fun enableAFrameAnalyze() {
        synchronized(this) {
            enable = true
        }
    }

    override fun analyze(image: ImageProxy) {
        // use closes the ImageProxy on every path, which CameraX needs before it delivers further
        // frames.
        image.use { image ->
            if (!enable) {
                return@use
            }
            synchronized(this) {
                if (!enable) {
                    return@use
                }
                enable = false
                Log.d(TAG, "begin preview analyze")
                val bitmap = BitmapUtils.getBitmap(image)
                if (bitmap != null) {
                    if (bitmap.height == 0 || bitmap.width == 0) {
                        Log.d(TAG, PreviewAnalyzeStatus.NO_RESULT.toString())
                        listener(null, PreviewAnalyzeStatus.NO_RESULT)
                    }

                    if (preBitmap == null) {
                        preBitmap = bitmap
                        listener(bitmap, PreviewAnalyzeStatus.START)
                    } else {
                        Log.d(TAG, "preview height ${bitmap.height}" + " width ${bitmap.width}")
                        val preBmp = preBitmap!!
                        var isDifferentBmp = false
                        // Only the region both frames share is compared, so frames of different
                        // sizes do not read out of bounds.
                        val preHeight = min(bitmap.height, preBmp.height)
                        val preWidth = min(bitmap.width, preBmp.width)
                        // Example: a 480x640 frame gives stepY 40 and stepX 60, which makes 16
                        // rows by 8 columns, or 128 sampled pixels.
                        val stepY = preHeight / 16
                        val stepX = preWidth / 8
                        // Sample a coarse grid of pixels to compare with the previous frame
                        for (y in 0 until preHeight step stepY) {
                            for (x in 0 until preWidth step stepX) {
                                if (bitmap.getPixel(x, y) != preBmp.getPixel(x, y)) {
                                    isDifferentBmp = true
                                    // This break leaves only the inner loop. The check below exits
                                    // the outer loop and the whole locked block once DIFF is
                                    // reported.
                                    break
                                }
                            }
                            if (isDifferentBmp) {
                                preBitmap = bitmap
                                Log.d(TAG, PreviewAnalyzeStatus.DIFF.toString())
                                listener(bitmap, PreviewAnalyzeStatus.DIFF)
                                return@synchronized
                            }
                        }
                        // This point is reached only when every sampled pixel matched, and the
                        // frame still becomes the new reference.
                        preBitmap = bitmap
                        Log.d(TAG, PreviewAnalyzeStatus.SAME.toString())
                        listener(bitmap, PreviewAnalyzeStatus.SAME)
                    }
                } else {
                    Log.d(TAG, "something wrong" + image.width + image.height)
                    listener(null, PreviewAnalyzeStatus.NO_RESULT)
                }
            }
        }
    }
}
