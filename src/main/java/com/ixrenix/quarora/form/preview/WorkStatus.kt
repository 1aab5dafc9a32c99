/*
 * States kept by rawValue in UIPreviewInspector1's atomic status.
 */
package com.ixrenix.quarora.form.preview

enum class WorkStatus(val rawValue: Int) {
    NONE(0),
    CONNECT(1), // 链接中
    DISCONNECT(2) // 已断开连接
}
