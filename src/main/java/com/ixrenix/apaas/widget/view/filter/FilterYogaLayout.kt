/*
 * Flows filter items left to right in a Yoga layout, wrapping them into new rows aligned to the
 * start, and draws separator lines over its children after they are drawn. Children join through
 * addChildView, which falls back to full-width, wrap-content params and returns the child's Yoga
 * node so callers can style it.
 */
package com.ixrenix.apaas.widget.view.filter

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import com.facebook.yoga.YogaAlign
import com.facebook.yoga.YogaFlexDirection
import com.facebook.yoga.YogaNode
import com.facebook.yoga.YogaWrap
import com.facebook.yoga.android.YogaLayout
import com.ixrenix.apaas.base.component.util.ColorUtil
import com.ixrenix.apaas.widget.view.layout.ControlContainer

class FilterYogaLayout : YogaLayout, ControlContainer {

    /**
     * Both constructors apply the same flex settings, so a change to one must be repeated in the
     * other.
     */
    constructor(context: Context) : super(context, null, 0) {
        yogaNode?.flexDirection = YogaFlexDirection.ROW
        yogaNode?.wrap = YogaWrap.WRAP
        yogaNode?.alignItems = YogaAlign.FLEX_START
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)  {
        yogaNode?.flexDirection = YogaFlexDirection.ROW
        yogaNode?.wrap = YogaWrap.WRAP
        yogaNode?.alignItems = YogaAlign.FLEX_START
    }

    override fun onDrawForeground(canvas: Canvas?) {
        super.onDrawForeground(canvas)
        canvas?.let {
            // The rect is built from left, top, right and bottom, which are this view's bounds in
            // its parent's coordinates, not local ones starting at zero.
            val windscreenRect = Rect(left, top, right, bottom)
            drawSepLines(it, windscreenRect)
        }
    }

    override fun getLineColor(): Int {
        return ColorUtil.parseColor("#CCCCCC")!!
    }

    override fun isDrawLastItem(): Boolean {
        return true
    }

    fun addChildView(view: View): YogaNode {
        val params = view.layoutParams ?: ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Inserting at index childCount appends, so items keep the order in which they were added.
        super.addView(view, childCount, params)
        return getYogaNodeForView(view)
    }

}
