package com.ixrenix.apaas.widget.register

import android.app.Activity
import com.ixrenix.apaas.widget.bridge.JavaScriptBridge

/**
 * Host of the registered functions: its bridge, its activity and the page title.
 */
interface FunctionRegisterProtocol {
    val bridge: JavaScriptBridge?

    val activity: Activity

    fun getNavigatorTitle(): String?
}
