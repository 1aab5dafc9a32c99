package com.ixrenix.apaas.utils.x5

import com.tencent.smtt.sdk.QbSdk
import com.tencent.smtt.sdk.WebView

/**
 * 是否使用x5
 */
val WebView.isUseX5 get() = x5WebViewExtension != null

/**
 * 判断是否需要重新启动应用
 */
fun WebView.isNeedRebootApp(): Boolean {
    // A restart is needed only when X5 can load but this view is not using it.
    val canLoadX5 = QbSdk.canLoadX5(context)
    return !isUseX5 && canLoadX5
}
