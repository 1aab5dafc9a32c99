/*
 * Checks that a WebViewExtension class registered with FormInteractiveViewJSRegister is picked up
 * by a FormInteractiveView built afterwards. The test registers TestExtension, builds the view
 * with callbacks that complete at once, and then inspects the WebView through its shadow. It reads
 * the JavaScript interfaces that were added and the URL loaded on refresh.
 */
package com.ixrenix.apaas.widget.view

import android.content.Context
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.ixrenix.apaas.widget.view.webview.FormInteractiveView
import com.ixrenix.apaas.widget.view.webview.FormInteractiveViewJSRegister
import com.ixrenix.apaas.widget.view.webview.WebViewExtension
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Minimal extension that contributes one JavaScript interface, named TestBridge, and no
 * WebViewClient.
 */
class TestExtension : WebViewExtension {
    override fun getJSInterface(webView: WebView) = object : WebViewExtension.JSInterface() {
        override val name = "TestBridge"
    }

    override fun getWebViewClient(webView: WebView): WebViewExtension.WVClient? = null
}

@RunWith(RobolectricTestRunner::class)
class WebExtensionsTest {
    @Test
    fun registeredExtensionsJoinTheInteractivePage() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // register takes the class, not an instance. The registry is static, so the expected count
        // of one TestExtension binder holds only if nothing else in the process registered it
        // earlier.
        FormInteractiveViewJSRegister.register(TestExtension::class.java)
        assertEquals(1, FormInteractiveViewJSRegister.binders.count { it is TestExtension })
        // Every callback completes immediately and the user info is an empty JSON object, so the
        // view never waits on a host.
        val view = FormInteractiveView(activity, object : FormInteractiveView.EventCallBack {
            override fun onRefresh(onComplete: FormInteractiveView.EventCallBackComplete) = onComplete.onComplete()
            override fun callEvent(trigger: String, params: Any?, onComplete: FormInteractiveView.EventCallBackComplete) = onComplete.onComplete()
            override fun getUserInfo() = "{}"
            override fun getLoadUrl(context: Context) = "file:///android_asset/page.html"
        })
        val web = shadowOf(view.getWebView())
        // TestBridge must come from the registered extension, and FormInteractive must be present
        // alongside it.
        assertNotNull(web.getJavascriptInterface("TestBridge"))
        assertNotNull(web.getJavascriptInterface("FormInteractive"))
        view.refresh("{\"a\":1}", null)
        // A refresh with JSON data is expected to load the URL that getLoadUrl returned.
        assertEquals("file:///android_asset/page.html", web.lastLoadedUrl)
    }
}
