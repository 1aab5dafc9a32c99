/*
 * Draws a spinner of twelve line segments around the view centre and animates it by shifting which
 * segment is brightest. startLoading runs an endless one-second ValueAnimator that writes control
 * and triggers a redraw. onDraw turns control into a per-segment alpha. Animator events go to the
 * optional listener. stopLoading, or a new startLoading, cancels the running animation.
 */
package com.ixrenix.apaas.widget.view.shortvideo.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator

/**
 * 加载view
 */
class LoadingView : View {
    private var mPaint: Paint? = null
    /**
     * Phase of the spinner, from 1 to 12 while animating; it starts at 1.
     */
    private var control = 1
    private var mWidth = 0
    private var mHeight = 0
    private var mCenterX = 0f
    private var mCenterY = 0f
    private var mSegmentWidth = 2f
    private var mSegmentLength = 10f
    private var mSegmentColor = Color.WHITE

    private var valueAnimator: ValueAnimator? = null
    private var onValueAnimatorListener: OnValueAnimatorListener? = null

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }

    private fun init() {
        mPaint = Paint().apply {
            isAntiAlias = true
            strokeCap = Paint.Cap.ROUND
            style = Paint.Style.STROKE
            color = mSegmentColor
            strokeWidth = mSegmentWidth
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        mWidth = MeasureSpec.getSize(widthMeasureSpec)
        mHeight = MeasureSpec.getSize(heightMeasureSpec)
        val side = mHeight
        mCenterX = mWidth / 2f
        mCenterY = side / 2f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        mPaint?.color = mSegmentColor
        for (i in 1..12) {
            // Alpha steps in twelfths. With control 12, segment 1 gets 13%12*255/12 = 21, segment
            // 11 gets 233 and segment 12 gets 0, so one segment is always invisible.
            mPaint!!.alpha = (control + i) % 12 * 255 / 12
            // Each segment runs from mSegmentLength to twice that distance above the centre, which
            // is 10 to 20 px by default.
            canvas.drawLine(
                mCenterX,
                mCenterY - mSegmentLength,
                mCenterX,
                mCenterY - mSegmentLength * 2,
                mPaint!!
            )
            // Twelve 30-degree turns make a full circle, which leaves the canvas back where it
            // started.
            canvas.rotate(30f, mCenterX, mCenterY)
        }
    }

    fun setLoadingViewColor(color: Int) {
        this.mSegmentColor = color
        invalidate()
    }

    fun startLoading(position: Int) {
        // If the old animator was running, cancelling it fires onCancel and then onEnd on the
        // listener before the new onStart.
        valueAnimator?.cancel()
        // Counting down from 12 to 1 each second moves the bright segment one place about every
        // twelfth of a second.
        valueAnimator = ValueAnimator.ofInt(12, 1).apply {
            duration = 1000
            interpolator = LinearInterpolator()
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            addUpdateListener {
                control = it.animatedValue as Int
                invalidate()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    onValueAnimatorListener?.onStart(position)
                }

                override fun onAnimationEnd(animation: Animator) {
                    onValueAnimatorListener?.onEnd()
                }

                override fun onAnimationCancel(animation: Animator) {
                    onValueAnimatorListener?.onCancel()
                }

                override fun onAnimationRepeat(animation: Animator) {
                    onValueAnimatorListener?.onRepeat()
                }
            })
            start()
        }

    }

    fun stopLoading(isStop: Boolean) {
        // Does nothing when isStop is false. Because the animation repeats forever, cancelling is
        // the only way onEnd is reached.
        if (valueAnimator != null && isStop) valueAnimator?.cancel()
    }

    fun setValueAnimatorListener(onValueAnimatorListener: OnValueAnimatorListener) {
        this.onValueAnimatorListener = onValueAnimatorListener
    }

    /**
     * ValueAnimator回调接口
     */
    interface OnValueAnimatorListener {
        fun onStart(position: Int)
        fun onEnd()
        fun onCancel()
        fun onRepeat()
    }

}
