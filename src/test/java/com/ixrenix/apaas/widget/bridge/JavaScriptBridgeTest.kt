/*
 * Checks the message bridge between native code and a web page without a real WebView: the
 * delegate records every evaluated script and keeps injected interfaces in a map. A page call
 * arrives as JSON with handlerName, data and jsResponseID; it runs the registered handler and is
 * answered through a responseFromNative script. A native call goes out through callFromNative with
 * a generated id, and its answer is matched by nativeResponseID. JUnit makes a fresh instance per
 * test, so scripts and interfaces start empty each time.
 */
package com.ixrenix.apaas.widget.bridge

import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class JavaScriptBridgeTest {
    private val scripts = mutableListOf<String>()
    private val interfaces = mutableMapOf<String, Any>()
    private val bridge = JavaScriptBridge(object : JavaScriptBridgeDelegate {
        override fun evaluateJavascript(jsScript: String) { scripts += jsScript }
        override fun addJavascriptInterface(injector: Any, injectorName: String) { interfaces[injectorName] = injector }
        override fun removeJavascriptInterface(injectorName: String) { interfaces.remove(injectorName) }
    })

    @Test
    fun pageCallGetsTheHandlersAnswerThroughResponseFromNative() {
        var received: Any? = null
        // Registering a handler is expected to inject the BridgeInjector interface.
        bridge.register("getNetworkStatus") { params, complete ->
            received = params
            complete?.onComplete(mapOf("networkStatus" to "true"))
        }
        assertTrue(interfaces.containsKey("BridgeInjector"))
        bridge.receiveJSMessage("{\"handlerName\":\"getNetworkStatus\",\"data\":{\"a\":1},\"jsResponseID\":\"j1\"}")
        // Gson reads JSON numbers as Double, so the page's 1 arrives as 1.0.
        assertEquals(mapOf("a" to 1.0), received)
        val reply = scripts.single()
        assertTrue(reply, reply.startsWith("javascript: WXJavaScriptBridge.responseFromNative("))
        // The reply argument is a JSON string literal that holds JSON. The first parse unquotes
        // it, and the second reads the message map.
        val json = Gson().fromJson(reply.substringAfter("(").removeSuffix(")"), String::class.java)
        val message = Gson().fromJson(json, Map::class.java)
        assertEquals("j1", message["jsResponseID"])
        assertEquals(mapOf("networkStatus" to "true"), message["data"])
    }

    @Test
    fun nativeCallIsAnsweredOnceByItsResponseId() {
        val answers = mutableListOf<Any?>()
        bridge.callJSHandler("refresh", listOf(1), CallBack { answers += it })
        val sent = scripts.single()
        assertTrue(sent.contains("WXJavaScriptBridge.callFromNative("))
        // The call id has the form native_0_ followed by digits; it is read back from the sent
        // script so the test can answer the call.
        val id = Regex("native_0_\\d+").find(sent)!!.value
        bridge.receiveJSMessage("{\"nativeResponseID\":\"$id\",\"data\":\"ok\"}")
        // A second answer with the same id must not reach the callback, so only ok is recorded.
        bridge.receiveJSMessage("{\"nativeResponseID\":\"$id\",\"data\":\"again\"}")
        assertEquals(listOf<Any?>("ok"), answers)
    }

    @Test
    fun unknownHandlerAndBrokenMessageAreIgnored() {
        // No handler is registered under nope, and not json cannot be parsed; neither message may
        // produce a script.
        bridge.receiveJSMessage("{\"handlerName\":\"nope\",\"jsResponseID\":\"j2\"}")
        bridge.receiveJSMessage("not json")
        assertTrue(scripts.isEmpty())
    }
}
