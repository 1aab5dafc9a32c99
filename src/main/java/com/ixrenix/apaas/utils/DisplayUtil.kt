package com.ixrenix.apaas.utils

import android.util.TypedValue

/** Converts between dp/sp and pixels with the display metrics of the application. */
object DisplayUtil {
    private val metrics get() = ApplicationContext.context.resources.displayMetrics

    @JvmStatic
    fun dp2px(dp: Float): Int =
        (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics) + 0.5f).toInt()

    @JvmStatic
    fun px2dp(px: Float): Float = px / metrics.density

    @JvmStatic
    fun sp2px(sp: Float): Int =
        (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics) + 0.5f).toInt()

    @JvmStatic
    fun screenWidth(): Int = metrics.widthPixels

    @JvmStatic
    fun screenHeight(): Int = metrics.heightPixels
}
