/*
 * Connects page JavaScript with native handlers. The constructor exposes a BridgeInnerInjector as
 * "BridgeInjector", and incoming messages go through receiveJSMessage, are parsed into
 * MessageModel and pass through a serial queue to dispatch. A message that carries
 * nativeResponseID completes a pending native callback, and any other message goes to the handler
 * registered under its name. Outbound calls are turned into JSON with Gson and evaluated as a call
 * to WXJavaScriptBridge.callFromNative.
 */
package com.ixrenix.apaas.android.lightform.bridge

import com.google.gson.Gson
import com.ixrenix.apaas.widget.bridge.defaultInjectJs
import com.ixrenix.apaas.widget.bridge.tryCatch
import java.util.Date

class JavaScriptBridge constructor(val delegate: JavaScriptBridgeDelegate) :
    BridgeInnerInjector.BridgeInnerInjectorCallback {

    /**
     * Mixed with the current time into each native response ID, so two callbacks made in the same
     * millisecond still get distinct keys, such as native_0_ and native_1_ followed by the same
     * millisecond value.
     */
    private var index = 0
    private val handlers = mutableMapOf<String, JSHandler>()
    private val callBacks = mutableMapOf<String, CallBack>()
    /**
     * Holds messages that arrive while others are waiting, in arrival order.
     */
    private val messageQueue = mutableListOf<MessageModel>()

    init {
        val callback = BridgeInnerInjector(this)
        delegate.addJavascriptInterface(callback, "BridgeInjector")
    }

    fun register(functionName: String, handler: JSHandler) {
        handlers[functionName] = handler
    }

    /// 发送值到H5 或执行H5 函数
    fun callJSHandler(
        handlerName: String,
        params: Any? = null,
        callBack: CallBack? = null
    ) {
        val messageModel = MessageModel()
        messageModel.handlerName = handlerName
        messageModel.params = params
        if (callBack != null) {
            messageModel.nativeResponseID = "native_" + index++ + "_" + Date().time
            messageModel.nativeResponseID?.let { callBacks[it] = callBack }
        }

        val jsonString = Gson().toJson(messageModel.toJson())
        val script = "javascript: WXJavaScriptBridge.callFromNative(${jsonString})"
        delegate.evaluateJavascript(script)
    }

    fun clean() {
        handlers.clear()
        callBacks.clear()
        messageQueue.clear()
    }

    // MARK: - BridgeDelegate
    override fun injectJavascript() {
        // 提交注入Bridge.js
        delegate.evaluateJavascript(defaultInjectJs)
    }

    override fun receiveJSMessage(message: String) {
        println("收到来自JS层的信息：$message")
        tryCatch {
            val result = Gson().fromJson(message, HashMap::class.java)
            val messageModel = MessageModel(result)
            queue(messageModel)
        }
    }

    /// 队列串行
    internal fun queue(messageModel: MessageModel) {
        // A message is dispatched at once when nothing is waiting; otherwise it is appended until
        // next() reaches it.
        if (messageQueue.isEmpty()) {
            dispatch(messageModel)
            return
        }
        messageQueue.add(messageModel)
    }

    /**
     * Removes the oldest waiting message, if there is one, and dispatches it.
     */
    internal fun next() {
        val first = messageQueue.firstOrNull()?:return
        messageQueue.remove(first)
        dispatch(first)
    }

    private fun dispatch(message: MessageModel) {
        if (message.nativeResponseID != null) {
            handleCallFromNative(message)
        } else {
            handleCallFromJS(message)
        }
    }

    private fun handleCallFromNative(message: MessageModel) {
        // Callbacks fire once: after onComplete the entry is removed, so a repeated reply with the
        // same ID finds nothing and is dropped.
        val responseId = message.nativeResponseID?: return
        val callback = callBacks[responseId]?: return
        callback.onComplete(message.params)
        callBacks.remove(responseId)
    }

    private fun handleCallFromJS(message: MessageModel) {

        val handlerName = message.handlerName?:return
        val handler = handlers[handlerName]?: return

        // With no jsResponseID, no reply is expected, so the handler gets a null callback and the
        // queue advances at once. With an ID, the handler gets a JsResponseCallBack that holds
        // this message and the bridge.
        if (message.jsResponseID.isNullOrEmpty()){
            tryCatch {
                handler.onCalled(message.params, null)
            }
            next()
            return
        }

        else {
            tryCatch {
                handler.onCalled(
                    message.params,
                    JsResponseCallBack(
                        message,
                        this
                    )
                )
            }
        }
    }
}
