/*
 * A click toggles between start and finish. While recording, a runnable reposted every 100 ms
 * redraws the ring and finishes once the elapsed uptime reaches maxDuration seconds. The recording
 * flag is shared by the tick, onDraw and the click handler. Finishing and detaching both clear the
 * flag and remove pending ticks, so none outlives a recording. Detaching in the middle of a
 * recording reports onPause instead of onFinish.
 */
package com.ixrenix.apaas.widget.view.shortvideo.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View

/**
 * The record button: a tap starts recording, a second tap finishes it; at the maximum duration
 * it finishes by itself. A ring shows the time used.
 */
class RecordProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    interface OnRecordStateListener {
        fun onRecording()

        fun onPause()

        fun onFinish()
    }

    /**
     * In seconds: with 15, recording ends after 15000 ms.
     */
    private var maxDuration = 15
    private var listener: OnRecordStateListener? = null
    private var recording = false
    private var startTime = 0L
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val tick = object : Runnable {
        override fun run() {
            // A tick that was already queued when recording stopped ends here.
            if (!recording) return
            // With maxDuration 15, the finish comes at the first tick at or after 15000 ms, so at
            // most about 100 ms late.
            if (SystemClock.uptimeMillis() - startTime >= maxDuration * 1000L) {
                finish()
            } else {
                invalidate()
                postDelayed(this, 100)
            }
        }
    }

    init {
        setOnClickListener { if (recording) finish() else start() }
    }

    /**
     * The value is read on each tick and draw, so a change during a recording moves both the end
     * and the ring at once.
     */
    fun setMaxDuration(maxDuration: Int) {
        this.maxDuration = maxDuration
    }

    fun setRecordStateListener(listener: OnRecordStateListener) {
        this.listener = listener
    }

    private fun start() {
        recording = true
        startTime = SystemClock.uptimeMillis()
        listener?.onRecording()
        post(tick)
    }

    private fun finish() {
        recording = false
        removeCallbacks(tick)
        invalidate()
        listener?.onFinish()
    }

    override fun onDetachedFromWindow() {
        // Only an active recording reports onPause; an idle view detaches silently.
        if (recording) {
            recording = false
            removeCallbacks(tick)
            listener?.onPause()
        }
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val size = minOf(width, height).toFloat()
        val stroke = size / 12
        paint.style = Paint.Style.FILL
        paint.color = if (recording) Color.RED else Color.WHITE
        // The disc is inset by two stroke widths, clear of the ring. For size 120 the stroke is
        // 10, the disc radius is 40 and the ring's centre line is at radius 55.
        canvas.drawCircle(width / 2f, height / 2f, size / 2 - stroke * 2, paint)
        if (recording) {
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = stroke
            paint.color = Color.GREEN
            // This is the fraction of the maximum used: 7500 ms of 15 s gives 0.5, which draws a
            // 180° arc clockwise from the top, since -90° points up.
            val used = (SystemClock.uptimeMillis() - startTime) / (maxDuration * 1000f)
            val half = size / 2 - stroke / 2
            canvas.drawArc(RectF(width / 2f - half, height / 2f - half, width / 2f + half, height / 2f + half), -90f, 360f * used, false, paint)
        }
    }
}
