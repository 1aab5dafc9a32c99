package com.ixrenix.apaas.widget.util

import android.view.MotionEvent
import android.view.View
import android.widget.TextView

/**
 * Lets a multi-line text field scroll its own text inside a scrolling page: while the text can
 * scroll, the page is asked not to take the touch.
 */
class SolveTextViewScrollUtil(private val textView: TextView) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val canScroll = textView.canScrollVertically(1) || textView.canScrollVertically(-1)
        if (canScroll) {
            v.parent?.requestDisallowInterceptTouchEvent(event.action != MotionEvent.ACTION_UP && event.action != MotionEvent.ACTION_CANCEL)
        }
        return false
    }
}
