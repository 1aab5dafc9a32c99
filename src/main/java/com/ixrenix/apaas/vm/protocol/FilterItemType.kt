/*
 * Maps each filter item size class to a pixel width and applies that width to a Yoga layout node.
 */
package com.ixrenix.apaas.vm.protocol

import android.content.Context
import com.facebook.yoga.YogaNode
import com.ixrenix.apaas.utils.DisplayUtil

/**
 * 过滤组件中元素的尺寸类型划分。
 * 宽度按整体宽度减去间距后的比例计算。
 * */
enum class FilterItemType {
    NONE,
    // 宽度的0.25。
    MIN_NORMAL,
    // 宽度的0.35。
    MIN_LARGE,
    // 半宽。
    HALF_LINE,
    // 搜索和快捷展开。
    SORT_OR_ADVANCE,
    // 小于满屏的布局，宽度的0.65。
    MIN_LESS_THAN_SCREEN,
    // 全宽布局。
    WHOLE_LINE,
    // 固定长度的元素，不加入flexGrow布局。
    FIXED_LESS_THAN_NORMAL,
    ;

    companion object {

        fun itemWidth(context: Context, type: FilterItemType): Float {
            return itemWidth(type, context.resources.displayMetrics.widthPixels)
        }

        fun configYogaNode(type: FilterItemType, node: YogaNode) {
            val itemWidth = itemWidth(type, DisplayUtil.screenWidth())
            // Only the fixed type is kept from growing. All other types may stretch beyond the
            // width set below, which is also their minimum.
            node.flexGrow = if (type == FIXED_LESS_THAN_NORMAL) 0f else 1f
            node.setMinWidth(itemWidth)
            node.setMinHeight(DisplayUtil.dp2px(40f).toFloat())
            node.setWidth(itemWidth)
        }

        /**
         * The fractions apply to the whole width less a 10dp gap. E.g. at 1080 px, if 10dp is 30
         * px, MIN_NORMAL gets (1080 - 30) * 0.25 = 262.5. NONE yields 0.
         */
        fun itemWidth(type: FilterItemType, wholeWidth: Int) = DisplayUtil.dp2px(10f).let { width ->
            when (type) {
                MIN_NORMAL -> (wholeWidth - width) * 0.25f
                MIN_LARGE -> (wholeWidth - width) * 0.35f
                MIN_LESS_THAN_SCREEN -> (wholeWidth - width) * 0.65f
                HALF_LINE, SORT_OR_ADVANCE -> (wholeWidth - width) * 0.45f
                WHOLE_LINE -> (wholeWidth - width) * 0.9f
                FIXED_LESS_THAN_NORMAL -> DisplayUtil.dp2px(40f).toFloat()
                else -> 0f
            }
        }

    }
}
