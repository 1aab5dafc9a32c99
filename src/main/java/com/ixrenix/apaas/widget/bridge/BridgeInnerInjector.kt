/*
 * Exposes two JavascriptInterface methods that a WebView page calls to request script injection
 * and to deliver messages. Each call is forwarded to the delegate on the main thread. Calls
 * already on the main looper run synchronously, and others are posted to a main-looper Handler.
 */
package com.ixrenix.apaas.widget.bridge

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

/**
 * 注入类定义
 */
internal class BridgeInnerInjector {
    interface BridgeInnerInjectorCallback {
        /**
         * 通知酷应用层注入js
         */
        fun injectJavascript()

        /**
         * 收到酷应用层的消息
         */
        fun receiveJSMessage(message: String)
    }

    val delegate: BridgeInnerInjectorCallback

    constructor(delegate: BridgeInnerInjectorCallback) {
        this.delegate = delegate
    }

    // 非主线程的调用切换到主线程执行回调
    private val mainHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * js调用, 用于通知native初始化操作
     */
    @JavascriptInterface
    fun injectJavascript() {
        // WebView invokes interface methods on a background thread, so posting keeps delegate work
        // on the UI thread.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mainHandler.post { delegate.injectJavascript() }
            return
        }
        delegate.injectJavascript()
    }

    /**
     * 接受js发送过来的数据, 上报数据使用
     * @param message 上报信息
     */
    @JavascriptInterface
    fun postMessage(message: String) {
        // Posted messages reach the delegate in arrival order because the main Handler queue is
        // first in, first out.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mainHandler.post { delegate.receiveJSMessage(message) }
            return
        }
        delegate.receiveJSMessage(message)
    }
}
