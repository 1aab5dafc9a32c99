/*
 * Lists the background shapes FormButton can draw and maps a style string onto one of them.
 */
package com.ixrenix.apaas.widget.view

/** 控件显示类型 **/
enum class FormButtonStyle {
    // 圆头
    ROUND,

    // 圆形
    CIRCLE,

    // 方头
    RECTANGLE,

    // 默认
    NONE;

    companion object {
        /**
         * Matching is exact and case-sensitive; null or any unrecognised string gives NONE.
         */
        fun match(type: String?): FormButtonStyle {
            return when (type ?: "") {
                // 圆头
                "round" -> ROUND

                // 圆形
                "circle" -> CIRCLE

                // 方头
                "rectangle" -> RECTANGLE
                else -> NONE
            }
        }
    }
}
