/*
 * Shows one string in a ViewFlipper that keeps sliding it out upward and back in from below. The
 * flipper is built and given its animations once in init; setText rebuilds its children and starts
 * flipping, and stop halts flipping but keeps the text in place.
 */
package com.ixrenix.quarora.apaas.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewFlipper

import com.ixrenix.apaas.app.R

/**
 * 轮转文本
 */
class MarqueeTextView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : LinearLayout(context, attrs, defStyleAttr) {

    private val flipper = ViewFlipper(context)

    init {
        this.addView(flipper, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        flipper.inAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom)
        flipper.outAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_top)
        flipper.inAnimation.duration = 1000
        flipper.outAnimation.duration = 1000
        // Each 1000 ms slide fits inside the 2000 ms flip interval, so the text rests for about
        // 1000 ms between slides.
        flipper.flipInterval = 2000
        flipper.setAnimateFirstView(true)
    }

    fun setText(text: String) {
        flipper.stopFlipping()
        flipper.removeAllViews()

        // Two identical copies are added so that each flip swaps one for the other and the same
        // text seems to scroll out and back in; with a single child there would be nothing to flip
        // to.
        for (i in 0 until 2) {
            val content = LayoutInflater.from(context).inflate(R.layout.content_marquee_text, null)
            content.findViewById<TextView>(R.id.alert_text).text = text
            flipper.addView(content, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }

        flipper.startFlipping()
    }

    fun stop() {
        flipper.stopFlipping()
    }

}
