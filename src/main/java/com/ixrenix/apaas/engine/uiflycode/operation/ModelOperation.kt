/*
 * Server-side work a script starts by name with an input map: an integration flow, a server
 * request, a logic script with an untyped result, and data submission, either direct or queued
 * under a title with optional file descriptions. Each answers later through a CompletionCallback,
 * not a return value.
 */
package com.ixrenix.apaas.engine.uiflycode.operation

import com.ixrenix.apaas.utils.CompletionCallback

interface ModelOperation {
    fun integrateFlow(name: String, input: Map<String, Any?>, callback: CompletionCallback<Map<String, Any?>>)
    fun requestServer(name: String, input: Map<String, Any?>, callback: CompletionCallback<Map<String, Any?>>)
    fun runLogicScript(name: String, input: Map<String, Any?>, callback: CompletionCallback<Any>)
    fun submitData(name: String, input: Map<String, Any?>, filesInfos: Array<MutableMap<String, Any?>>?, callback: CompletionCallback<Map<String, Any?>>)
    fun submitQueueData(title: String, name: String, input: Map<String, Any?>, filesInfos: Array<MutableMap<String, Any?>>?, callback: CompletionCallback<Map<String, Any?>>)
}
