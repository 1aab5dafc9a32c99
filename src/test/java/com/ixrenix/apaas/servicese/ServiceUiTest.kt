package com.ixrenix.apaas.servicese

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.afollestad.materialdialogs.MaterialDialog
import backend.BackendServer
import backend.TelemetryRoutes
import com.ixrenix.apaas.flylog.Config
import com.ixrenix.apaas.flylog.FlyLog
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

/** Exception alerts, telemetry probes and cache clearing as the services start them. */
@RunWith(RobolectricTestRunner::class)
class ServiceUiTest {

    @Test
    fun exceptionAlertsFollowTheRegisteredDisplays() {
        QuaroraServicese.startup()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.showExceptionAlert(BizHttpCancelException())
        assertNull(ShadowDialog.getLatestDialog())
        activity.showExceptionAlert(BizHttpTimeoutException("http://127.0.0.1/x"), "请求超时")
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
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
        assertTrue(record["properties"]!!.contains("boom"))

        val parent = FlyEye.makeSpan("parent")!!.pushThreadLocal()
        val child = FlyEye.makeThreadLocalSpan("child")!!
        assertEquals(parent.traceId, child.traceId)
        assertEquals(parent.spanId, child.parentSpanId)
        parent.popThreadLocal()
        AccountProbe.info = AccountProbe()
    }

    @Test
    fun cacheClearingRunsEveryStepThenCompletes() {
        val ran = mutableListOf<String>()
        ClearCacheRegister.register(object : Clear {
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
        assertEquals(listOf("a", "b"), ran.takeLast(2))
    }

    @Test
    fun theFirstLogOfAStartReachesTheLogHost() {
        val server = BackendServer().apply { start() }
        try {
            // as FlyEye.init starts FlyLog, with the factory settings flylog_address and sls_endpoint pointing at the stand-in
            Config.address = server.baseUrl
            Config.slsEndpoint = server.baseUrl
            FlyLog::class.java.getDeclaredField("inited").apply { isAccessible = true }.set(null, false)   // once a process: this start is afresh
            FlyLog.init(RuntimeEnvironment.getApplication(), "apaaslog", "app")
            // the init probe goes before any credentials: refused, kept, and sent again with those of the telemetry server
            val logs = server.area<TelemetryRoutes>().logs
            await { logs.isNotEmpty() }
            assertEquals("init" to "apaaslog", logs.first()["type"].asString to logs.first()["__project__"].asString)
        } finally {
            server.stop()
        }
    }
}
