/*
 * Receives the two bridge calls from page JavaScript and forwards each one to the callback on the
 * main thread. When a call arrives on another thread, it posts to a main-looper Handler; otherwise
 * it calls the callback directly.
 */
package com.ixrenix.apaas.android.lightform.bridge

import android.os.Handler
import android.os.Looper
import android.webkit.JavascriptInterface

internal class BridgeInnerInjector constructor(val delegate: BridgeInnerInjectorCallback) {

    interface BridgeInnerInjectorCallback {
        fun injectJavascript()
        fun receiveJSMessage(message: String)
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    @JavascriptInterface
    fun injectJavascript() {
        // JavascriptInterface methods are usually invoked off the main thread, so this check
        // decides whether a hop is needed.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mainHandler.post {
                delegate.injectJavascript()
            }
        } else {
            delegate.injectJavascript()
        }
    }

    @JavascriptInterface
    fun postMessage(message: String) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            mainHandler.post {
                delegate.receiveJSMessage(message)
            }
        } else {
            delegate.receiveJSMessage(message)
        }
    }
}
