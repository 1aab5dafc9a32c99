/*
 * Keeps an activity's content child as tall as the visible window while the soft keyboard is up. A
 * global-layout listener compares the visible height with the last one seen and, when it changes,
 * sets the child's layout height and requests a new layout.
 */
package com.ixrenix.apaas.android.lightform

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

class AndroidBug5497Workaround private constructor(activity: Activity){

    private val mChildOfContent: View
    private var usableHeightPrevious = 0
    private val frameLayoutParams: FrameLayout.LayoutParams
    private val frameLayout: FrameLayout
    /**
     * Stays -1 until the keyboard is first seen, so a hide before that sets height -1, which is
     * MATCH_PARENT.
     */
    private var originalHeight = -1

    init {
        frameLayout = activity.findViewById(android.R.id.content)
        mChildOfContent = frameLayout.getChildAt(0)
        usableHeightPrevious = computeUsableHeight()
        mChildOfContent.viewTreeObserver.addOnGlobalLayoutListener {
            possiblyResizeChildOfContent()
        }
        frameLayoutParams = mChildOfContent.layoutParams as FrameLayout.LayoutParams
    }

    private fun possiblyResizeChildOfContent() {
        val usableHeightNow = computeUsableHeight()
        if (usableHeightNow != usableHeightPrevious) {
            val rootViewHeight = mChildOfContent.rootView.height
            val heightDifference = rootViewHeight - usableHeightNow
            // Example: root 2000 and usable 1100 give a difference of 900, which is above 500, so
            // the keyboard counts as shown and the height becomes 1100.
            if (heightDifference > rootViewHeight / 4) { // keyboard show
                if(originalHeight == -1){
                    originalHeight = frameLayout.height
                }
                //如果软件盘占布局界面大于1/4， 则是弹起软件盘
                frameLayoutParams.height = rootViewHeight - heightDifference
            } else { // keyboard hide
                //如果软件盘占布局界面小于1/4， 则是软件盘收起
                frameLayoutParams.height = originalHeight
            }
            mChildOfContent.requestLayout()
            // Updated only after a change, so the extra layout pass from requestLayout sees no
            // change and is skipped.
            usableHeightPrevious = usableHeightNow
        }
    }

    private fun computeUsableHeight(): Int {
        val r = Rect()
        mChildOfContent.getWindowVisibleDisplayFrame(r)
        return r.bottom - r.top
    }

    companion object {
        fun assistActivity(activity: Activity) {
            AndroidBug5497Workaround(activity)
        }
    }
}
