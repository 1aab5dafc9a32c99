/*
 * Tests of the service layer's alerts, telemetry and cache clearing. An exception alert shows
 * nothing for a cancel exception and a MaterialDialog with the given text for a timeout. FlyEye's
 * account probe fills a throw record, and a span pushed on a thread becomes the parent of the next
 * thread-local span. ClearCache runs every registered step even after one of them throws. The last
 * test starts FlyLog against a local BackendServer and moves the server clock forward until the
 * token refresh fails. It then checks that logs from before and after the failure reach the
 * server.
 */
package com.ixrenix.apaas.servicese

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import backend.BackendServer
import backend.Refused
import backend.TelemetryRoutes
import com.ixrenix.apaas.flylog.Config
import com.ixrenix.apaas.flylog.FlyLog
import com.ixrenix.apaas.flylog.extension.i
import com.ixrenix.apaas.flylog.utils.httprequest.HttpClient
import com.ixrenix.apaas.flylog.probe.AccountProbe
import com.ixrenix.apaas.testsupport.await
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpCancelException
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpTimeoutException
import com.ixrenix.apaas.servicese.clearcache.Clear
import com.ixrenix.apaas.servicese.clearcache.ClearCache
import com.ixrenix.apaas.servicese.clearcache.ClearCacheRegister
import com.ixrenix.apaas.servicese.exceptioninteraction.showExceptionAlert
import com.ixrenix.apaas.servicese.flyeye.FlyEye
import com.ixrenix.apaas.servicese.flyeye.extension.makeSpan
import com.ixrenix.apaas.servicese.flyeye.extension.makeThreadLocalSpan
import com.ixrenix.apaas.servicese.flyeye.extension.popThreadLocal
import com.ixrenix.apaas.servicese.flyeye.extension.pushThreadLocal
import com.ixrenix.apaas.servicese.flyeye.probe.APaaSAccountProbe
import com.ixrenix.apaas.servicese.flyeye.probe.ThrowProbe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicLong

/** Exception alerts, telemetry probes and cache clearing as the services start them. */
@RunWith(RobolectricTestRunner::class)
class ServiceUiTest {

    @Test
    fun exceptionAlertsFollowTheRegisteredDisplays() {
        QuaroraServicese.startup()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.showExceptionAlert(BizHttpCancelException())
        // A canceled request raises no dialog.
        assertNull(ShadowDialog.getLatestDialog())
        activity.showExceptionAlert(BizHttpTimeoutException("http://127.0.0.1/x"), "请求超时")
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        // The second argument to showExceptionAlert becomes the dialog's content text.
        assertEquals("请求超时", dialog.contentView?.text.toString())
    }

    @Test
    fun probesCarryTheAccountAndChildSpansTheirParent() {
        FlyEye.init(RuntimeEnvironment.getApplication())
        FlyEye.accountProbe = APaaSAccountProbe(envName = "demo", tenantCode = "T1001")
        assertEquals("demo", FlyEye.accountProbe.envName)
        val record = ThrowProbe(IllegalStateException("boom")).make()
        assertEquals("throw", record["type"])
        assertEquals("T1001", record["tenantcode"])
        // The exception's message appears in the record's properties.
        assertTrue(record["properties"]!!.contains("boom"))

        // pushThreadLocal makes the parent current on this thread. The child made next shares its
        // traceId, and the child's parentSpanId is the parent's spanId.
        val parent = FlyEye.makeSpan("parent")!!.pushThreadLocal()
        val child = FlyEye.makeThreadLocalSpan("child")!!
        assertEquals(parent.traceId, child.traceId)
        assertEquals(parent.spanId, child.parentSpanId)
        // Pops the parent and resets AccountProbe.info, so later tests see neither this span nor
        // this account.
        parent.popThreadLocal()
        AccountProbe.info = AccountProbe()
    }

    @Test
    fun cacheClearingRunsEveryStepThenCompletes() {
        val ran = mutableListOf<String>()
        ClearCacheRegister.register(object : Clear {
            // This step throws, yet step "b" still runs and flush still completes.
            override fun run() { ran += "a"; throw IllegalStateException("a failed") }
        })
        ClearCacheRegister.register(object : Clear {
            override fun run() { ran += "b" }
        })
        var done = false
        ClearCache.flush { done = true }
        val until = System.currentTimeMillis() + 5000
        while (!done && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertTrue(done)
        // Only the last two entries are compared, because these are the runs of the steps
        // registered in this test.
        assertEquals(listOf("a", "b"), ran.takeLast(2))
    }

    @Test
    fun theLogsOfAStartReachTheLogHostAlsoAfterATokenRefreshFailed() {
        val server = BackendServer().apply { start() }
        try {
            // as FlyEye.init starts FlyLog, with the factory settings flylog_address and sls_endpoint pointing at the stand-in
            Config.address = server.baseUrl
            Config.slsEndpoint = server.baseUrl
            FlyLog::class.java.getDeclaredField("inited").apply { isAccessible = true }.set(null, false)   // once a process: this start is afresh
            FlyLog.init(RuntimeEnvironment.getApplication(), "apaaslog", "app")
            // the init probe goes before any credentials: refused, kept, and sent again with those of the telemetry server
            val logs = server.area<TelemetryRoutes>().logs
            await { logs.any { it["type"].asString == "init" } }
            // The first init record carries the project name given to FlyLog.init.
            assertEquals("apaaslog", logs.first { it["type"].asString == "init" }["__project__"].asString)
            // the tokens expire (the clock moves on at each try) while the token refresh fails, then it answers again
            val refreshFailed = AtomicBoolean()
            // Registers the refresh path under "/down": each call sets the flag and answers with a
            // 503 refusal.
            server.post("down/api/sdk/refreshtoken") { refreshFailed.set(true); throw Refused(503, 503001, "down") }
            // Points the log client at the "/down" prefix so that its token refresh reaches the
            // failing route.
            HttpClient.start(server.baseUrl + "/down")
            val shift = AtomicLong()
            server.now = { System.currentTimeMillis() + shift.get() }
            // Each try moves the server clock forward two hours (7 200 000 ms) and logs one
            // message. The loop stops once a refresh has been refused.
            await { shift.addAndGet(7_200_000); FlyLog.i("ServiceUiTest", "sent while refused"); refreshFailed.get() }
            // Points the client back at the working base URL, so the next refresh succeeds.
            HttpClient.start(server.baseUrl)
            fun arrived(message: String) = logs.any { it["properties"]?.asString.orEmpty().contains(message) }
            // Both messages must arrive, which shows that the one logged while refresh was refused
            // was kept and sent later.
            await { FlyLog.i("ServiceUiTest", "sent after"); arrived("sent after") && arrived("sent while refused") }
        } finally {
            server.stop()
        }
    }
}
