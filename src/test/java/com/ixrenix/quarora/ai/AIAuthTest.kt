/*
 * Writes a userconfig.json with the AISwitch and AIAccount rows for the current user and runs
 * AIAuth.login. It then checks the XwAiSdk configuration and the SDK's calls against a
 * BackendServer that is started once for the class. The SDK answers through callbacks, so await
 * turns each call into a value or an AIException by pumping the main looper between short sleeps.
 * Logging in a second time with another url re-points the SDK within one test.
 */
package com.ixrenix.quarora.ai

import android.os.Looper
import backend.BackendServer
import com.ixrenix.apaas.servicese.loginmodule.UserInfo
import com.ixrenix.apaas.utils.appFilesDirPath
import com.ixrenix.apaas.widget.view.webview.FormInteractiveViewJSRegister
import com.ixrenix.quarora.aiphoto.webview.AIWebViewExtension
import java.io.File
import net.dalrezo.aidetect.XwAiSdk
import net.dalrezo.aidetect.bean.AIException
import net.dalrezo.aidetect.interfaces.HttpRequestCallback
import org.json.JSONArray
import org.json.JSONObject
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The AI SDK login from the user's userconfig.json and the AI platform API behind it,
 * against the backend stand-in's /api/ai routes.
 */
@RunWith(RobolectricTestRunner::class)
class AIAuthTest {

    companion object {
        /**
         * Shared by every test in the class; it starts before the first test and stops after the
         * last.
         */
        lateinit var server: BackendServer

        @BeforeClass @JvmStatic fun start() { server = BackendServer().apply { start() } }
        @AfterClass @JvmStatic fun stop() = server.stop()
    }

    /**
     * Each row has the syskey/sysvalue shape, and sysvalue is itself a JSON string: a serialized
     * array for AISwitch, and an object with url, account and accessKey for AIAccount.
     */
    private fun login(aiUrl: String) {
        val rows = JSONArray()
            .put(JSONObject().put("syskey", "AISwitch").put("sysvalue", """[{"type":"shelf","switchstatus":"1","keywords":["货架"]}]"""))
            .put(JSONObject().put("syskey", "AIAccount").put("sysvalue", JSONObject().put("url", aiUrl).put("account", "demo-ai").put("accessKey", "k").toString()))
        // The file goes into a folder named after UserInfo.getUserUniqueID() under the app files
        // directory; mkdirs creates the folder on a first run, and writeText replaces any earlier
        // config.
        File(appFilesDirPath(), UserInfo.getUserUniqueID()).apply { mkdirs() }.resolve("userconfig.json").writeText(rows.toString())
        // Login comes after the write, so it sees this call's url and account.
        AIAuth.login()
    }

    /**
     * Returns (value, null) after onResponse or (null, error) after onFailure; it checks after
     * every looper idle for up to 200 rounds of 25 ms sleep, about 5 s, and then fails.
     */
    private fun <T> await(call: (HttpRequestCallback<T>) -> Unit): Pair<T?, AIException?> {
        var result: Pair<T?, AIException?>? = null
        call(object : HttpRequestCallback<T> {
            override fun onFailure(e: AIException) { result = null to e }
            override fun onResponse(t: T) { result = t to null }
        })
        repeat(200) {
            // Callbacks posted to the main looper run only when it is idled, so the wait has to
            // drive the looper and not just sleep.
            shadowOf(Looper.getMainLooper()).idle()
            result?.let { return it }
            Thread.sleep(25)
        }
        throw AssertionError("no answer from the AI platform")
    }

    @Test
    fun loginSetsUpTheSdkAndItsWebViewExtension() {
        login(server.baseUrl)
        assertEquals(server.baseUrl, XwAiSdk.getInstance().config.url)
        assertEquals("demo-ai", XwAiSdk.getInstance().config.account)
        // The title contains the keyword listed in the shelf row of AISwitch, so the shelf type
        // comes back.
        assertEquals("shelf", AISwitch.aiDetectType("门店货架照片"))
        // Login also adds an AIWebViewExtension to the binders that FormInteractiveViewJSRegister
        // keeps.
        assertTrue(FormInteractiveViewJSRegister.binders.any { it is AIWebViewExtension })
    }

    @Test
    fun aiPlatformAnswersAndRefuses() {
        login(server.baseUrl)
        val url = "${server.baseUrl}/files/shelf.jpg"
        // a good answer: the retake check, and a shelf detection that can then be fetched again
        assertEquals(false, await<Boolean> { XwAiSdk.getInstance().fakePhoto(url, it) }.first)
        val detected = JSONObject(await<String> { XwAiSdk.getInstance().skuDetect("0", "shelf", url, "id-1", it) }.first!!)
        assertEquals(url, detected.getString("originUrl"))
        // the platform refuses an unknown merge (10001), and a wrong platform address gives its HTTP code
        assertEquals(10001, await<String> { XwAiSdk.getInstance().getImageMergeResult("no-such-merge", it) }.second!!.errorCode)
        // Logging in again with a different url replaces the SDK config, so the next call goes to
        // a path that the server does not serve.
        login("${server.baseUrl}/nowhere")
        assertEquals(404, await<Boolean> { XwAiSdk.getInstance().fakePhoto(url, it) }.second!!.errorCode)
    }
}
