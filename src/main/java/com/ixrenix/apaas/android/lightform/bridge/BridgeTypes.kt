package com.ixrenix.apaas.android.lightform.bridge

/*
 * The light form's bridge is a near copy of the widget web view's bridge; both share one set of
 * message types, handler interfaces and the injected bridge script.
 */
typealias JSHandler = com.ixrenix.apaas.widget.bridge.JSHandler
typealias CallBack = com.ixrenix.apaas.widget.bridge.CallBack
typealias JavaScriptBridgeDelegate = com.ixrenix.apaas.widget.bridge.JavaScriptBridgeDelegate
typealias MessageModel = com.ixrenix.apaas.widget.bridge.MessageModel
