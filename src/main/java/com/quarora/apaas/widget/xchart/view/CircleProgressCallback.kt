package com.quarora.apaas.widget.xchart.view

import android.util.TypedValue
import android.widget.TextView

/**
 * Fits the ring's number and its sign into the ring once its size is known.
 */
class CircleProgressCallback(
    private val progress: XcCircleProgress,
    private val numValue: TextView,
    private val subInfo: TextView,
    private val layout: XcProgressInfoLayout,
    private val title: TextView,
    private val numIcon: TextView
) : XcCircleProgress.layoutCallback {
    override fun callback() {
        val inner = progress.width * 2 / 3
        if (inner <= 0) return
        val font = layout.getExpectedFont("${numValue.text}${numIcon.text}", inner, 10, 60)
        numValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font)
        numIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, font / 2)
    }
}
