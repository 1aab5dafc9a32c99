package com.ixrenix.quarora.apaas.ui.activity

import com.ixrenix.apaas.utils.Dispatcher
import java.lang.ref.WeakReference

/**
 * The scan screen's decode results: an accepted code beeps and is handled, anything else asks for
 * the next preview frame. Runs on the decode thread, so the screen is called on the main thread.
 */
class CameraParamInitDelegate(private val activityRef: WeakReference<ScanLoginActivity>) : ScanHandlerDelegate {

    override fun decodeSuccess(text: String) {
        val activity = activityRef.get() ?: return
        Dispatcher.mainIfNeed {
            if (activity.isAvailableResult(text)) {
                activity.beepManager?.playBeepSoundAndVibrate()
                activity.handleScanResult(text)
            } else {
                activity.startSingleScan()
            }
        }
    }

    override fun decodeFinish() {
        val activity = activityRef.get() ?: return
        Dispatcher.mainIfNeed { activity.startSingleScan() }
    }

    override fun decodeFailure(e: Exception) {
        e.printStackTrace()
        decodeFinish()
    }
}
