/*
 * Draws a filled circle, a centred background bitmap and a second bitmap that rises into place.
 * anim() drives the private progress field from 0 to the second bitmap's height again and again,
 * and each change redraws the view. onDraw reads progress to place that bitmap. stop() cancels the
 * animator, which leaves the bitmap wherever progress last stood.
 */
package com.ixrenix.quarora.apaas.ui.view

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Property
import android.view.View

import com.ixrenix.apaas.app.R

/**
 * 进行中icon
 */
class QueueAlertIconView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    private var paint = Paint()

    private val bg1 = BitmapFactory.decodeResource(resources, R.drawable.shangchuan_01)
    private val icon2 = BitmapFactory.decodeResource(resources, R.drawable.shangchuan_02)
    private var anim: ObjectAnimator? = null

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        paint.style = Paint.Style.FILL
        paint.color = resources.getColor(R.color.login_disable)
        paint.isAntiAlias = true
        canvas?.drawCircle(measuredWidth / 2f, measuredHeight / 2f, measuredWidth / 2f, paint)
        canvas?.drawBitmap(bg1, (measuredWidth - bg1.width) / 2f, (measuredHeight - bg1.height) / 2f, paint)
        // The top edge is (measuredHeight - progress) / 2. At progress 0 the bitmap's top sits at
        // the view's centre, and at progress equal to its height the bitmap is exactly centred.
        // For example, a 100 px view and a 40 px bitmap move the top from 50 to 30.
        canvas?.drawBitmap(icon2, (measuredWidth - icon2.width) / 2f, (measuredHeight - progress) / 2f, paint)
        // This rectangle is painted in the circle's fill colour and is about half the bitmap's
        // width. It starts just above where a centred bitmap would end and hides the part of the
        // rising bitmap that hangs below that line. With a 100 px view and a 40 px bitmap it spans
        // y 69 to 86. Views shorter than 70 px use 0.75 of the bitmap height instead of 0.9, which
        // gives a shorter mask.
        if (measuredHeight < 70) {
            canvas?.drawRect(measuredWidth / 2f - icon2.width / 4 + 1f, (measuredHeight + icon2.height) / 2f - 1f, (measuredWidth + icon2.width / 2) / 2f - 1f, measuredHeight / 2f + icon2.height * 0.75f, paint)
        } else {
            canvas?.drawRect(measuredWidth / 2f - icon2.width / 4 + 1f, (measuredHeight + icon2.height) / 2f - 1f, (measuredWidth + icon2.width / 2) / 2f - 1f, measuredHeight / 2f + icon2.height * 0.9f, paint)
        }
    }

    // ObjectAnimator writes this through the Property built in anim().
    // Every write redraws the view.
    private var progress: Float = 0f
        set(value) {
            field = value
            invalidate()
        }

    // Any earlier animator is cancelled first, so repeated calls do not leave two animators
    // writing progress. Each cycle lasts 1200 ms and then restarts from 0 indefinitely.
    fun anim() {
        anim?.cancel()
        anim = ObjectAnimator.ofFloat(this, object : Property<QueueAlertIconView, Float>(Float::class.javaObjectType, "progress") {
            override fun get(view: QueueAlertIconView): Float = view.progress
            override fun set(view: QueueAlertIconView, value: Float) {
                view.progress = value
            }
        }, 0f, icon2.height.toFloat())
        anim?.duration = 1200
        anim?.repeatCount = ObjectAnimator.INFINITE
        anim?.start()
    }

    fun stop() {
        anim?.cancel()
    }
}
