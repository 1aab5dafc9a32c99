package com.ixrenix.apaas.widget.bridge

/**
 * The web view the bridge talks through.
 */
interface JavaScriptBridgeDelegate {
    fun evaluateJavascript(jsScript: String)

    fun addJavascriptInterface(injector: Any, injectorName: String)

    fun removeJavascriptInterface(injectorName: String)
}
