package com.ixrenix.apaas.vm.scene.receipt.utils.zxing

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A camera view that looks for a code in the preview and tells its delegate what it read.
 */
abstract class QRCodeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    protected var scanDelegate: Delegate? = null

    interface Delegate {
        fun onScanQRCodeSuccess(result: String?)
        fun onCameraAmbientBrightnessChanged(isDark: Boolean)
        fun onScanQRCodeOpenCameraError()
    }

    fun setDelegate(delegate: Delegate?) {
        this.scanDelegate = delegate
    }
}
