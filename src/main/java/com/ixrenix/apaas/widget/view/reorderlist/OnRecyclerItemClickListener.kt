/*
 * Turns raw touch events on a RecyclerView into item tap and long-press callbacks. Each event the
 * RecyclerView offers this touch listener goes to a single gesture detector. The detector's inner
 * listener finds the child view under the touch point and passes that child's view holder to the
 * abstract callbacks that a subclass implements.
 */
package com.ixrenix.apaas.widget.view.reorderlist

import android.view.GestureDetector
import android.view.MotionEvent
import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.RecyclerView

/**
 * 列表项点击监听器
 */
abstract class OnRecyclerItemClickListener(private val recyclerView: RecyclerView) : RecyclerView.OnItemTouchListener {

    private val mGestureDetector = GestureDetectorCompat(recyclerView.context, ItemTouchHelperGestureListener())

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        mGestureDetector.onTouchEvent(e)
        // Returning false means the gesture is never claimed, so scrolling and the children's own
        // touch handling go on while the detector only watches the events.
        return false
    }

    override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {
        mGestureDetector.onTouchEvent(e)
    }

    override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
    }

    /**
     * 点击列表项
     */
    abstract fun onItemClick(vh: RecyclerView.ViewHolder)

    /**
     * 长按列表项
     */
    abstract fun onItemLongClick(vh: RecyclerView.ViewHolder)

    inner class ItemTouchHelperGestureListener : GestureDetector.SimpleOnGestureListener() {

        override fun onLongPress(e: MotionEvent) {
            // A touch over empty space has no child under the point, so no callback is made.
            recyclerView.findChildViewUnder(e.x, e.y)?.let {
                this@OnRecyclerItemClickListener
                    .onItemLongClick(recyclerView.getChildViewHolder(it))
            }
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            recyclerView.findChildViewUnder(e.x, e.y)?.let {
                this@OnRecyclerItemClickListener
                    .onItemClick(recyclerView.getChildViewHolder(it))
            }
            // True tells the detector the tap was handled; it does not change interception, which
            // stays false.
            return true
        }
    }
}
