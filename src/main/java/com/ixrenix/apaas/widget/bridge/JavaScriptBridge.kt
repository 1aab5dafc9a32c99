/*
 * Links native code with JavaScript run by the delegate. Native code registers named handlers and
 * calls JavaScript handlers, keeping each CallBack under a generated response id until JavaScript
 * answers. JSON coming from JavaScript is parsed into MessageModel and dispatched either to the
 * callback it answers or to the handler it names.
 */
package com.ixrenix.apaas.widget.bridge

import com.google.gson.Gson
import java.util.Date

class JavaScriptBridge(val delegate: JavaScriptBridgeDelegate): BridgeInnerInjector.BridgeInnerInjectorCallback {

    private val handlers = mutableMapOf<String, JSHandler>()
    private val callBacks = mutableMapOf<String, CallBack>()
    private val messageQueue = mutableListOf<MessageModel>()

    init {
        // Exposes the injector to script as BridgeInjector; it reports back through this class's
        // callback methods.
        delegate.addJavascriptInterface(BridgeInnerInjector(this),"BridgeInjector")
    }

    fun register(functionName: String, handler: JSHandler){
        handlers[functionName] = handler
    }

    private var index = 0
    fun callJSHandler(handlerName: String, params: Any? = null, callBack: CallBack? = null){
        val model = MessageModel()
        model.handlerName = handlerName
        model.params = params

        if (callBack != null) {
            // Only calls with a callback get an id, built from a running counter and the current
            // time; the first counter value is 0.
            model.nativeResponseID = "native_${index++}_${Date().time}"
            model.nativeResponseID?.let {callBacks[it] = callBack}
        }

        val json = model.toJson()
        val gson = Gson()
        // The output of model.toJson() is encoded by Gson once more before it becomes
        // callFromNative's argument.
        val json2 = gson.toJson(json)
        delegate.evaluateJavascript("javascript: WXJavaScriptBridge.callFromNative(${json2})")
    }

    fun clean() {
        handlers.clear()
        callBacks.clear()
        messageQueue.clear()
    }

    //region BridgeInnerInjectorCallback
    override fun injectJavascript() {
        delegate.evaluateJavascript(defaultInjectJs)
    }

    override fun receiveJSMessage(message: String) {
        println("收到来自JS层的信息：$message")
        tryCatch {
            val gson = Gson()
            val result = gson.fromJson(message, HashMap::class.java)
            queue(MessageModel(result))
        }
    }
    //endregion

    private fun queue(messageModel: MessageModel) {
        // With an empty list the message is dispatched at once; otherwise it is appended for next.
        if (messageQueue.isEmpty()) {
            dispatch(messageModel)
        } else {
            messageQueue.add(messageModel)
        }
    }

    private fun next() {
        val msg = messageQueue.firstOrNull() ?: return
        messageQueue.remove(msg)
        dispatch(msg)
    }

    private fun dispatch(message: MessageModel) {
        // A native response id marks a reply to callJSHandler; other messages call a registered
        // handler.
        if (message.nativeResponseID != null) {
            handleCallFromNative(message)
        }else {
            handleCallFromJS(message)
        }
    }

    private fun handleCallFromNative(message: MessageModel) {
        val back = message.nativeResponseID?.let {callBacks[it]} ?: return
        back.onComplete(message.params)
        // Removal after onComplete makes each callback run at most once; a repeated reply, or one
        // arriving after clean, finds no entry and is ignored.
        callBacks.remove(message.nativeResponseID)
    }

    private fun handleCallFromJS(message: MessageModel) {
        // A missing or unregistered handler name drops the message without calling next.
        val handler = message.handlerName?.let {handlers[it]} ?: return
        if (message.jsResponseID.isNullOrEmpty()) {
            tryCatch {handler.onCalled(message.params, null)}
            next()
        } else {
            tryCatch {
                handler.onCalled(message.params, object : CallBack {
                    // Sends the handler's result back to JS under the JS response id
                    override fun onComplete(params: Any?) {
                        val response = MessageModel()
                        response.jsResponseID = message.jsResponseID
                        response.params = params
                        delegate.evaluateJavascript("javascript: WXJavaScriptBridge.responseFromNative(${Gson().toJson(response.toJson())})")
                        next()
                    }
                })
            }
        }
    }
}
