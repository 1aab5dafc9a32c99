package com.ixrenix.apaas.widget.view.normallist

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * A vertical list layout whose scrolling can be turned off (when the page scrolls instead).
 */
class ListLayoutManager(context: Context) : LinearLayoutManager(context) {
    private var canScroll = true

    fun setCanScroll(canScroll: Boolean) {
        this.canScroll = canScroll
    }

    override fun canScrollVertically(): Boolean = canScroll && super.canScrollVertically()
}
