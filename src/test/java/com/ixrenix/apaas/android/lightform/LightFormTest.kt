package com.ixrenix.apaas.android.lightform

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import backend.BackendServer
import com.google.gson.Gson
import com.ixrenix.apaas.engine.bizuiengine.NativeActivityEntry
import com.ixrenix.apaas.lbs.MapAndSearchTest
import com.ixrenix.apaas.lbs.QuaroraLBSService
import com.ixrenix.apaas.photolib.album.AlbumIndexActivity
import com.ixrenix.apaas.servicese.TokenStore
import com.ixrenix.apaas.servicese.loginmodule.LoginOperation
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.testsupport.await
import com.ixrenix.apaas.testsupport.loginAsDemo
import com.ixrenix.apaas.utils.x5.X5Manager
import com.tencent.smtt.sdk.ValueCallback
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The light-form page as the engine opens it (native page "lightform"), against the light-form web
 * app of the backend stand-in: the page it loads, the bridge calls that page makes, the chrome
 * client's file chooser and the X5 core bar (no X5 core here, so X5 runs in its fallback).
 */
@RunWith(RobolectricTestRunner::class)
class LightFormTest {

    companion object {
        lateinit var server: BackendServer

        @BeforeClass @JvmStatic fun start() { server = BackendServer().apply { start() } }
        @AfterClass @JvmStatic fun stop() = server.stop()
    }

    private lateinit var host: AppCompatActivity

    @Before
    fun login() {
        LightFormRegister.register()
        host = loginAsDemo(server)
    }

    @After
    fun logout() {
        LoginOperation.forceLogoutIfNeed()
        TrueTimeService.resume()
    }

    private fun openForm(code: String, title: String): LightFormActivity {
        NativeActivityEntry.start(host, "native:lightform", Bundle().apply {
            putString(LightFormActivity.PAGE_CODE, code)
            putString(LightFormActivity.TITLE, title)
        })
        val intent = shadowOf(host).nextStartedActivity
        return Robolectric.buildActivity(LightFormActivity::class.java, intent).setup().get()
    }

    private fun LightFormActivity.system() = webView.getChildAt(0) as WebView

    /** What the page's bridge script sends through BridgeInjector. */
    private fun LightFormActivity.pageCalls(handler: String, data: Any?, responseId: String? = null) {
        val injector = shadowOf(system()).getJavascriptInterface("BridgeInjector")
        injector.javaClass.getMethod("postMessage", String::class.java)
            .invoke(injector, Gson().toJson(mapOf("handlerName" to handler, "data" to data, "jsResponseID" to responseId)))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun pageLoadsTheFormFromTheLightFormServer() {
        val page = openForm("LF_CHECKIN", "Check in")
        val url = shadowOf(page.system()).lastLoadedUrl
        assertTrue(url, url.startsWith("${server.baseUrl}/litheform/litheform_web/#/?code=LF_CHECKIN&platform=mobile&path=/lithe-form/add"))
        assertTrue(url, url.contains("&token=${TokenStore.token}&") && url.contains("&tenantcode=T1001"))
        // the light-form server answers that address with its web app, which starts the bridge
        val html = OkHttpClient().newCall(Request.Builder().url(url.substringBefore('#')).build()).execute().body!!.string()
        assertTrue(html.contains("BridgeInjector.injectJavascript()"))
        page.pageCalls("setNavigatorTitle", "Arrival")
        assertEquals("Arrival", page.navigationBar.title)
    }

    @Test
    fun bridgeHandlersAnswerThePage() {
        val page = openForm("LF_CHECKIN", "Check in")
        // the bridge script goes into the page when it asks for it
        val injector = shadowOf(page.system()).getJavascriptInterface("BridgeInjector")
        injector.javaClass.getMethod("injectJavascript").invoke(injector)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(shadowOf(page.system()).lastEvaluatedJavascript.contains("window.WXJavaScriptBridge"))
        // linkToNextPage hands its params to the next page, whose fetchPageData answers with them
        page.pageCalls("linkToNextPage", Gson().toJson(mapOf("pageCode" to "LF_SHELF", "title" to "Shelf", "params" to mapOf("remark" to "ok"))))
        val next = Robolectric.buildActivity(LightFormActivity::class.java, shadowOf(page).nextStartedActivity).setup().get()
        assertEquals("LF_SHELF", next.intent.getStringExtra(LightFormActivity.PAGE_CODE))
        next.pageCalls("fetchPageData", null, "j1")
        val reply = shadowOf(next.system()).lastEvaluatedJavascript
        assertTrue(reply, reply.startsWith("javascript: WXJavaScriptBridge.responseFromNative(") && reply.contains("j1") && reply.contains("remark"))
        // the back key goes to the page once it asked for it; closePage and "complete" close it
        next.pageCalls("setNavigatorReturnButton", null)
        next.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, null)
        assertTrue(shadowOf(next.system()).lastEvaluatedJavascript.contains("controlNativeReturnAction"))
        next.pageCalls("closePage", null)
        assertTrue(next.isFinishing)
        page.pageCalls("operation", Gson().toJson(mapOf("name" to "complete", "params" to mapOf("collectionid" to "1"))))
        assertTrue(page.isFinishing)
    }

    @Test
    fun theBackKeyLeavesAPageWithNoHistory() {
        val page = openForm("LF_CHECKIN", "Check in")
        page.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK))
        page.dispatchKeyEvent(android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK))
        assertTrue(page.isFinishing)
    }

    @Test
    @Config(shadows = [MapAndSearchTest.OnePlaceGeocoder::class])
    fun locationCarriesItsRegion() {
        loginAsDemo(server, engine = true, host = host) // the offline tables, pl_region among them
        val app = RuntimeEnvironment.getApplication()
        QuaroraLBSService.updateUserAgreement(app)
        com.ixrenix.apaas.testsupport.deviceAt(31.2304, 121.4737)
        val page = openForm("LF_CHECKIN", "Check in")
        page.pageCalls("getLocation", null, "j2")
        await { shadowOf(page.system()).lastEvaluatedJavascript?.contains("j2") == true }
        QuaroraLBSService.stop()
        val reply = shadowOf(page.system()).lastEvaluatedJavascript
        assertTrue(reply, reply.contains("黄浦区") && reply.contains("R310101"))
    }

    @Test
    fun fileChooserOffersCameraAndAlbum() {
        val page = openForm("LF_SHELF", "Shelf check")
        var chosen: Array<android.net.Uri>? = arrayOf()
        page.webView.webChromeClient.onShowFileChooser(page.webView, ValueCallback<Array<android.net.Uri>> { chosen = it }, null)
        val sheet = ShadowDialog.getLatestDialog() as LightFormDialog
        assertTrue(sheet.isShowing)
        sheet.findViewById<View>(R.id.light_form_dialog_album)!!.performClick()
        // the click guard of the app's buttons lets the next click through a second later
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100))
        assertEquals(AlbumIndexActivity::class.java.name, shadowOf(page).nextStartedActivity.component!!.className)
    }

    @Test
    fun x5BarShowsTheCoreDownloadAndOffersARestart() {
        val page = openForm("LF_CHECKIN", "Check in")
        // no X5 core here: the bar shows its download, then its install
        assertEquals(View.VISIBLE, page.progressView.visibility)
        assertEquals(ProgressStyle.PROGRESS, page.progressView.style)
        page.onDownloadProgress(40)
        assertEquals(40, page.progressView.progress)
        page.onInstallFinish(true)
        assertEquals(ProgressStyle.SUCCESS, page.progressView.style)
        // a tap on the bar (its click listener hands the tap to this callback)
        page.progressView.callBack!!.didTouchProgress(page.progressView.style)
        assertNotNull(ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.light_form_dialog_restart_button))
        X5Manager.removeListener(page)
    }
}
