/*
 * Works out where separator bars fall and which children get one. ctrlSepLinesFrame keeps only the
 * children that pass isNeedSepLine, which needs a visible child that holds input by
 * containInputCtrl's rule. That rule counts form view groups, non-rebuild views and RecyclerViews,
 * and also any ControlContainer that contains one of them at any depth. Each bar is 0.5dp high
 * along a child's bottom edge, inset on both sides by the child's radius. subViews supplies the
 * child lists for all of this.
 */
@file:JvmName("ControlContainerKt")

package com.ixrenix.apaas.widget.view.layout

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.ixrenix.apaas.base.component.layout.ScrollViewS
import com.ixrenix.apaas.base.component.layout.YogaLayoutS
import com.ixrenix.apaas.utils.DisplayUtil
import com.ixrenix.apaas.widget.view.FormBaseViewGroup
import com.ixrenix.apaas.widget.view.FormPanel

/**
 * 控件容器分割线坐标
 * */
internal fun ViewGroup.ctrlSepLinesFrame(rect: Rect, isDrawLast: Boolean): List<Rect> {
    if (childCount <= 0) return listOf()
    val sepLineRects = this.subViews().filter { v: View ->
        return@filter v.isNeedSepLine(rect)
    }.toMutableList()
    if (sepLineRects.size == 0) return listOf()
    // With the last bar dropped, a single qualifying child yields an empty list.
    if (!isDrawLast) {
        sepLineRects.removeAt(sepLineRects.size - 1)
    }

    val sepLineHeight = DisplayUtil.dp2px(0.5F)
    return sepLineRects.mapIndexed { _, v ->
        val radius = (v as? ControlContainer)?.getRadius() ?: 0F
        // The radius is truncated, so a radius of 8.7 insets the bar by 8 px on each side.
        val incr = radius.toInt()
        return@mapIndexed Rect(v.left + incr, v.bottom - sepLineHeight, v.right - incr, v.bottom)
    }
}

fun View.isNeedSepLine(rect: Rect): Boolean {
    return if (this.visibility == View.GONE || this.visibility == View.INVISIBLE) false
    else this.containInputCtrl()
}

/**
 * 包含了输入控件
 */
fun View.containInputCtrl(): Boolean {
    if (this is FormBaseViewGroup) return true
    if (this is NotRebuildViewProtocol) return true
    if (this is RecyclerView) return true
    if (this !is ControlContainer) return false
    var viewGroup = this as? ViewGroup ?: return false
    //scrollview的直接子view
    if (viewGroup is ScrollViewS || viewGroup is FormPanel) {
        // The same unwrapping as in drawSepLines: only the YogaLayoutS child of a scroll view or
        // form panel is searched.
        viewGroup = viewGroup.subViews().find { it is YogaLayoutS } as? ViewGroup ?: return false
    }
    // The search is depth-first and stops at the first descendant that qualifies.
    return viewGroup.subViews().firstOrNull { it.containInputCtrl() } != null
}

fun ViewGroup.subViews(): List<View> {
    if (childCount <= 0) return listOf()
    val subviews = mutableListOf<View>()
    for (i in 0 until childCount) {
        val v = getChildAt(i)
        // Null children are skipped, so the list can be shorter than childCount.
        v?.let { subviews.add(it) }
    }
    return subviews.toList()
}
