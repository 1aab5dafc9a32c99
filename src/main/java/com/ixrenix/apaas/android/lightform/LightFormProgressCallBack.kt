package com.ixrenix.apaas.android.lightform

/**
 * Taps on the X5 download bar (LightFormProgress): on the bar itself, or on its close button.
 */
interface LightFormProgressCallBack {
    fun didTouchClose(currentStyle: ProgressStyle)
    fun didTouchProgress(currentStyle: ProgressStyle)
}
