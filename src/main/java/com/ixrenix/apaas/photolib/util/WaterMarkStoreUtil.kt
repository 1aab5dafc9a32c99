/*
 * Holds process-wide mutable watermark settings in the companion. A control fills the fields
 * before capture. buildCameraWaterMarkOption packs them into a CameraXWaterMarkOption for the
 * camera. buildWaterMarkInfo turns them into a WaterMarkBean using service time and the cached
 * location. cancelWaterMark puts every field back to its starting value.
 */
package com.ixrenix.apaas.photolib.util

import android.content.Context
import com.ixrenix.apaas.lbs.LbsOption
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.photolib.camerax.CameraXWaterMarkOption
import com.ixrenix.apaas.photolib.camerax.WaterMarkBean
import com.ixrenix.apaas.utils.serviceTime

/**
 * 当前照片控件的水印设置（拍照前由控件写入）：连拍、位置、样式、合成方式、是否强制，
 * 以及全局水印的内容（时间、用户名、页面名、地址）。
 */
class WaterMarkStoreUtil {
    companion object {
        var consecutive = false
        /**
         * "blended" is the default. Any other value makes both builders set their attach or
         * preview flag to true.
         */
        var waterMarkComposite: String? = "blended"
        var waterMarkPosition: String? = null
        var waterMarkRequired = false
        var waterMarkStyle: String? = null

        /** A global watermark is configured for the control. */
        var isAddress = false
        var hasTime = false
        var hasAddress = false
        var userName: String? = null
        var pageName: String? = null

        /**
         * Restores the declared initial values, so composite returns to "blended" rather than
         * null.
         */
        fun cancelWaterMark() {
            consecutive = false
            waterMarkComposite = "blended"
            waterMarkPosition = null
            waterMarkRequired = false
            waterMarkStyle = null
            isAddress = false
            hasTime = false
            hasAddress = false
            userName = null
            pageName = null
        }

        /**
         * Page name then user name, separated by one space, with nulls and empties dropped. Page
         * "A" with a null user gives "A"; both empty gives "".
         */
        private fun basicText() = listOfNotNull(pageName, userName).filter { it.isNotEmpty() }.joinToString(" ")

        /** The consecutive camera's watermark: shown while taking when a global watermark is set. */
        fun buildCameraWaterMarkOption() = CameraXWaterMarkOption(
            isAddress, waterMarkPosition, basicText(), waterMarkStyle, hasTime,
            hasAddress, waterMarkRequired, waterMarkComposite != "blended", 255, waterMarkComposite
        )

        /** The global watermark's lines for a photo taken now, at the last known place. */
        fun buildWaterMarkInfo(context: Context): WaterMarkBean {
            // For example, "2024-05-20 08:30"; the first space splits it into the date line and
            // the time line.
            val stamp = WaterMarkDateFormatUtil.parseStamp2Date(serviceTime().time, "yyyy-MM-dd HH:mm")
            val date = stamp.substringBefore(" ")
            // Arguments are positional: showPreview, pageAndUserName, time, dateAndWeekday,
            // address. The time and date lines are empty without hasTime. The address is empty
            // without hasAddress, or when the cache holds no address.
            return WaterMarkBean(
                waterMarkComposite != "blended",
                basicText(),
                if (hasTime) stamp.substringAfter(" ") else "",
                if (hasTime) date + " " + WaterMarkDateFormatUtil.getDayOfWeek(date) else "",
                if (hasAddress) QuaroraLBSService.getLocationCache(context, LbsOption()).address ?: "" else ""
            )
        }
    }
}
