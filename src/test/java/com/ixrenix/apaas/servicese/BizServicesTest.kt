/*
 * Tests of the common business services against one local BackendServer that the whole class
 * shares: it is started in @BeforeClass and stopped in @AfterClass. Before each test the services
 * are started again, BizHttpAddress is pointed at the server and TokenStore is emptied, so a test
 * that needs a token calls login itself. login posts the demo credentials through a BizTaskGroup
 * and stores the token, the expiry and the refresh token. The tests cover request headers, token
 * refresh, refused and canceled calls, server-time sync, the enterprise configuration, and a
 * system config entry that lacks its JSON.
 */
package com.ixrenix.apaas.servicese

import android.os.Looper
import backend.BackendServer
import backend.DataRoutes
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress
import com.ixrenix.apaas.servicese.bizhttp.BizHttpHeader
import com.ixrenix.apaas.servicese.bizhttp.BizHttpMethod
import com.ixrenix.apaas.servicese.bizhttp.BizHttpRequest
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpBusinessException
import com.ixrenix.apaas.servicese.biztask.BizTaskCancelException
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.servicese.loginmodule.UserLoginInfoOperation
import com.ixrenix.apaas.servicese.loginmodule.db.UserInfoDB
import com.ixrenix.apaas.servicese.multiplatconfig.MultiPlatConfig
import com.ixrenix.apaas.servicese.multiplatconfig.data.EntCommConfig
import com.ixrenix.apaas.servicese.truetime.ServiceTimeDelegate
import com.ixrenix.apaas.servicese.truetime.TrueTimeService
import com.ixrenix.apaas.utils.DesUtil
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The common services against the backend stand-in, started as the app starts them
 * (QuaroraServicese.startup): request headers, business calls with token refresh, refusals and
 * cancellation, server time, the enterprise's multi-platform configuration and the system configuration.
 */
@RunWith(RobolectricTestRunner::class)
class BizServicesTest {
    companion object {
        /**
         * Set once in start and read by every test and by stop.
         */
        lateinit var server: BackendServer

        @BeforeClass @JvmStatic fun start() {
            server = BackendServer().apply { start() }
        }

        @AfterClass @JvmStatic fun stop() = server.stop()
    }

    @Before
    fun startup() {
        QuaroraServicese.startup()
        BizHttpAddress.bizEndpoint = server.baseUrl
        // Cleared after startup, so no token survives from an earlier test.
        TokenStore.clear()
    }

    /** Logs in through BizServiceTask and keeps the tokens, expiring at [expires]. */
    private fun login(expires: Long? = null) {
        val login = BizTaskGroup().request(BizServiceTask::class) {
            it.postBizURIRequest2("/api/auth/login", mapOf("username" to "demo", "password" to "demo1234"))
        }.dataAsMap()
        // A given expiry replaces the server's tokenexpires. Both are stored as strings of epoch
        // milliseconds.
        TokenStore.store(login["token"] as String, expires?.toString() ?: login["tokenexpires"] as String,
            login["refreshtoken"] as String)
    }

    @Test
    fun headersCarryTheTokenAndTheTracingSwitch() {
        // The header reads the token from TokenStore. Expiry and refresh token play no part in
        // this test.
        TokenStore.store("t1", "0", "r1")
        Tracing.setOn(true)
        val traced = BizHttpHeader.makeHeader()
        assertEquals("t1", traced["token"])
        assertEquals("2", traced["ctcode"])
        assertEquals("true", traced["debug"])
        Tracing.setOn(false)
        // With tracing off, the debug key is left out of the header, not set to "false".
        assertFalse(BizHttpHeader.makeHeader().containsKey("debug"))
    }

    @Test
    fun anExpiringTokenIsRefreshedBeforeTheCall() {
        // An expiry 60 000 ms ahead is close enough that the next business call refreshes the
        // token first, which the changed TokenStore.token shows.
        login(expires = System.currentTimeMillis() + 60_000)
        val old = TokenStore.token
        val time = BizTaskGroup().request(BizServiceTask::class) {
            it.getBizURIRequest2("/api/teapi/offline/servertime")
        }.getRespData()
        assertTrue(time is Number)
        assertNotEquals(old, TokenStore.token)
        // Sends the old token directly, bypassing the refresh. The server's refusal, raised as a
        // BizHttpBusinessException, shows that the old token is no longer accepted.
        val usedUp = try {
            BizHttpRequest.sendBizHttpRequest(server.baseUrl + "/api/teapi/offline/servertime",
                mapOf("token" to old), BizHttpMethod.GET).waitForResponse().toOKResult()
            null
        } catch (e: BizHttpBusinessException) {
            e
        }
        // The errorCode carries the server's error text.
        assertEquals("token无效，请重新登录", usedUp?.errorCode)
    }

    @Test
    fun refusalsAndCancellationBecomeExceptions() {
        val refused = try {
            BizTaskGroup().request(BizServiceTask::class) {
                it.postBizURIRequest2("/api/auth/login", mapOf("username" to "demo", "password" to "wrong"))
            }
            null
        } catch (e: BizHttpBusinessException) {
            e
        }
        // A wrong password comes back as a BizHttpBusinessException carrying the server's error
        // text.
        assertEquals("用户名或密码错误", refused?.errorCode)

        val group = BizTaskGroup()
        // A group canceled before its request makes the request throw BizTaskCancelException.
        group.cancelAll()
        val canceled = try {
            group.request(BizServiceTask::class) { it.getBizURIRequest2("/api/teapi/offline/servertime") }
            false
        } catch (e: BizTaskCancelException) {
            true
        }
        assertTrue(canceled)
    }

    @Test
    fun serverTimeIsSyncedFromTheServer() {
        login()
        BizContext.setLogined(true)
        var synced = 0L
        TrueTimeService.syncServiceTime(object : ServiceTimeDelegate {
            override fun currentServiceTime(time: Long, e: Exception?) {
                synced = time
            }
        })
        val until = System.currentTimeMillis() + 5000
        while (synced == 0L && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // The synced time and TrueTimeService.getTime must each lie within five seconds of the
        // server's clock.
        assertTrue(Math.abs(synced - server.now()) < 5000)
        assertTrue(Math.abs(TrueTimeService.getTime() - server.now()) < 5000)
    }

    @Test
    fun enterpriseConfigurationIsFetchedSavedAndDecrypted() {
        val port = server.baseUrl.substringAfterLast(":")
        // The host goes in without a port, and the port goes in with a leading colon.
        MultiPlatConfig.setIPPort("http://127.0.0.1", ":$port")
        // Fetches the configuration for "demo" and saves it. getLastLoginEntInfo then reads it
        // back from UserInfoDB.
        MultiPlatConfig.refreshMultiPlatConfig("demo")
        val ent = UserInfoDB.getLastLoginEntInfo()
        assertEquals(server.baseUrl, ent.business)
        assertEquals("T1001", ent.tenantcode)

        val econfig = MultiPlatConfig.getTenentSettings(ent).dataAsJson().asJsonObject["econfig"].asString
        // econfig is an encrypted string. Decrypting it with the default key yields JSON for
        // EntCommConfig.
        val settings = Gson().fromJson(DesUtil.decryptWithDefault(econfig), EntCommConfig::class.java)
        assertEquals(1, settings.password?.encrymode)
        assertEquals(true, settings.login?.enablesms)
        assertEquals(true, settings.ui?.mobile?.showappsgroupname)
    }

    @Test
    fun aSystemConfigEntryWithoutItsJsonComesBackAsAnError() {
        login()
        // A pl_globalconfig row with a key and configtype "2" but no JSON field.
        server.area<DataRoutes>().tables.save("pl_globalconfig", JsonObject().apply { addProperty("key", "GridGroupName"); addProperty("configtype", "2") })
        var result: BizResult<String>? = null
        // a crash is printed, not passed to the app's crash handler, which would end the test run
        val crashHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> e.printStackTrace() }
        UserLoginInfoOperation().getSysConfig { result = it }
        val until = System.currentTimeMillis() + 5000
        while (result == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Restored before the assertion, so a failure does not leave the replacement handler in
        // place.
        Thread.setDefaultUncaughtExceptionHandler(crashHandler)
        // The callback gets an error result rather than never being called.
        assertEquals(false, result?.noError)
    }
}
