package com.ixrenix.apaas.android.lightform.bridge

import com.google.gson.Gson

/**
 * Answer of a page's call that waits for one: sends the handler's result back to the page under
 * the call's JS response id, then lets the bridge go on with its queue.
 */
internal class JsResponseCallBack(private val message: MessageModel, private val bridge: JavaScriptBridge) : CallBack {
    override fun onComplete(model: Any?) {
        val response = MessageModel()
        response.jsResponseID = message.jsResponseID
        response.params = model
        bridge.delegate.evaluateJavascript("javascript: WXJavaScriptBridge.responseFromNative(${Gson().toJson(response.toJson())})")
        bridge.next()
    }
}
