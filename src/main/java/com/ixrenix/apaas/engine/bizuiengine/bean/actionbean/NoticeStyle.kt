/*
 * Maps a notice style string to one of four styles, each of which holds a display label in value.
 */
package com.ixrenix.apaas.engine.bizuiengine.bean.actionbean

enum class NoticeStyle(var value: String) {
    /**
     * 提示
     */
    Info("提示"),
    /**
     * 错误
     */
    Error("错误"),
    /**
     * 确定
     */
    Confirm("确定"),
    Waring("警告");

    companion object {
        fun match(value: String?): NoticeStyle {
            // Matching is exact and case-sensitive, so null, "" and "Error" all give Info.
            return when (value ?: "") {
                "error" -> Error
                "confirm" -> Confirm
                "waring" -> Waring
                else -> Info
            }
        }
    }
}
