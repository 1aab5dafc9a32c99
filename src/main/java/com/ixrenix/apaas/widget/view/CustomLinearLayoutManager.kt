package com.ixrenix.apaas.widget.view

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/**
 * A linear list layout whose scrolling can be switched off, for lists inside a scrolling page.
 */
class CustomLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {
    var isScrollEnabled = true

    override fun canScrollVertically(): Boolean = isScrollEnabled && super.canScrollVertically()

    override fun canScrollHorizontally(): Boolean = isScrollEnabled && super.canScrollHorizontally()
}
