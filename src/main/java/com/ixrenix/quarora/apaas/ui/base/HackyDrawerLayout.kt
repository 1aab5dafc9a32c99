package com.ixrenix.quarora.apaas.ui.base

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.drawerlayout.widget.DrawerLayout

/**
 * The main screen's drawer. A touch that the drawer cannot intercept (a multi-touch gesture inside
 * a pager or list can make DrawerLayout throw) is left to the content instead of crashing.
 */
class HackyDrawerLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    DrawerLayout(context, attrs) {

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = try {
        super.onInterceptTouchEvent(ev)
    } catch (e: IllegalArgumentException) {
        false
    }
}
