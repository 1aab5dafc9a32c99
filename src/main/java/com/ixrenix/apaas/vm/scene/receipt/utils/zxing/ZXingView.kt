/*
 * Shows the camera preview in a SurfaceView and decodes one frame at a time with ZXing while
 * spotting is on. startCamera opens the camera and starts the preview if the surface is already
 * valid; otherwise surfaceCreated starts it later. startSpotAndShowRect asks for a single frame,
 * and onPreviewFrame either asks for the next one or stops spotting and posts the text to the
 * delegate on the main thread. stopCamera releases the camera, and onDestroy also drops the
 * delegate.
 */
package com.ixrenix.apaas.vm.scene.receipt.utils.zxing

import android.content.Context
import android.hardware.Camera
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.common.HybridBinarizer

/**
 * Shows the back camera's preview and decodes each frame with ZXing until a code is read; the
 * result goes to the delegate on the main thread.
 */
@Suppress("DEPRECATION")
class ZXingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    QRCodeView(context, attrs), SurfaceHolder.Callback, Camera.PreviewCallback {

    private val surfaceView = SurfaceView(context)
    private var camera: Camera? = null
    private var spotting = false
    private val reader = MultiFormatReader()
    private val mainHandler = Handler(Looper.getMainLooper())

    init {
        addView(surfaceView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        surfaceView.holder.addCallback(this)
    }

    fun startCamera() {
        // A second call while a camera is held does nothing, so the camera is never opened twice.
        if (camera != null) return
        try {
            camera = Camera.open()
            if (surfaceView.holder.surface?.isValid == true) startPreview()
        } catch (e: Exception) {
            camera = null
            scanDelegate?.onScanQRCodeOpenCameraError()
        }
    }

    fun startSpotAndShowRect() {
        spotting = true
        camera?.setOneShotPreviewCallback(this)
    }

    fun stopCamera() {
        spotting = false
        camera?.apply {
            setPreviewCallback(null)
            stopPreview()
            release()
        }
        camera = null
    }

    fun onDestroy() {
        stopCamera()
        scanDelegate = null
    }

    fun openFlashlight() = setFlash(Camera.Parameters.FLASH_MODE_TORCH)

    fun closeFlashlight() = setFlash(Camera.Parameters.FLASH_MODE_OFF)

    private fun setFlash(mode: String) {
        val cam = camera ?: return
        try {
            cam.parameters = cam.parameters.apply { flashMode = mode }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun startPreview() {
        val cam = camera ?: return
        try {
            cam.setDisplayOrientation(90)
            cam.setPreviewDisplay(surfaceView.holder)
            cam.startPreview()
            // A spot started before the preview began is resumed here by requesting one frame.
            if (spotting) cam.setOneShotPreviewCallback(this)
        } catch (e: Exception) {
            scanDelegate?.onScanQRCodeOpenCameraError()
        }
    }

    override fun surfaceCreated(holder: SurfaceHolder) = startPreview()

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        camera?.stopPreview()
    }

    override fun onPreviewFrame(data: ByteArray?, cam: Camera?) {
        if (!spotting || data == null || cam == null) return
        val size = cam.parameters.previewSize
        val text = decode(data, size.width, size.height)
        if (text == null) {
            // One-shot callbacks fire once, so each unreadable frame must request the next;
            // without this the scan would stop after the first failed frame.
            cam.setOneShotPreviewCallback(this)
        } else {
            // Clearing spotting stops later frames from being decoded until startSpotAndShowRect
            // is called again.
            spotting = false
            mainHandler.post { scanDelegate?.onScanQRCodeSuccess(text) }
        }
    }

    private fun decode(data: ByteArray, width: Int, height: Int): String? = try {
        // The crop covers the whole frame and the image is not mirrored; only the luminance bytes
        // at the start of the preview data are read.
        val source = PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false)
        reader.decode(BinaryBitmap(HybridBinarizer(source))).text
    } catch (e: Exception) {
        null
    } finally {
        // reset runs after every attempt, success or failure, so each frame is decoded without
        // state left over from the previous one.
        reader.reset()
    }
}
