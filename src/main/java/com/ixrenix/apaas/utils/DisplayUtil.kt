package com.ixrenix.apaas.utils

import android.content.res.Resources

/**
 * dp/sp/px conversion and screen size from the system display metrics.
 */
object DisplayUtil {
    private val metrics get() = Resources.getSystem().displayMetrics

    @JvmStatic
    fun dp2px(dp: Float): Int = (dp * metrics.density + 0.5f).toInt()

    @JvmStatic
    fun dp2px(dp: Int): Int = dp2px(dp.toFloat())

    @JvmStatic
    fun px2dp(px: Float): Float = px / metrics.density

    @JvmStatic
    fun sp2px(sp: Float): Int = (sp * metrics.scaledDensity + 0.5f).toInt()

    @JvmStatic
    fun sp2px(sp: Int): Int = sp2px(sp.toFloat())

    @JvmStatic
    fun screenWidth(): Int = metrics.widthPixels

    @JvmStatic
    fun screenHeight(): Int = metrics.heightPixels
}
