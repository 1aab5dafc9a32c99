package backend

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.ixrenix.apaas.base.component.bizuiengine.bean.PageBean
import com.ixrenix.apaas.engine.bizuiengine.action.registerDefaultAction
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.DataRequestBean
import com.ixrenix.apaas.engine.bizuiengine.bean.actionbean.DataSubmitBean
import com.ixrenix.apaas.engine.persistence.offlinedata.OfflineData
import com.ixrenix.apaas.engine.persistence.offlinedata.OfflineDataParser
import com.ixrenix.apaas.engine.persistence.offlinedata.Process
import com.ixrenix.apaas.servicese.bizhttp.BizHttpAddress
import com.ixrenix.apaas.servicese.bizhttp.BizHttpHeader
import com.ixrenix.apaas.servicese.bizhttp.BizHttpMethod
import com.ixrenix.apaas.servicese.bizhttp.BizHttpRequest
import com.ixrenix.apaas.servicese.bizhttp.exception.BizHttpBusinessException
import com.ixrenix.apaas.servicese.multiplatconfig.data.EntCommConfig
import com.ixrenix.apaas.utils.DesUtil
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test

/**
 * The backend stand-in answering the app's own request code (BizHttpRequest and its result
 * parsers, the offline-data stream parser) one test per area; areas whose request code is not in
 * the build yet are checked over plain HTTP.
 */
class BackendServerTest {

    companion object {
        lateinit var server: BackendServer
        private val client = OkHttpClient()

        @BeforeClass @JvmStatic fun start() {
            server = BackendServer().apply { start() }
            BizHttpAddress.bizEndpoint = server.baseUrl
        }

        @AfterClass @JvmStatic fun stop() = server.stop()

        /**
         * Sends a GET, or a POST when a body is given. It returns the status with the body parsed
         * as a JSON object; a missing or non-object body throws.
         */
        fun call(path: String, body: String? = null, token: String? = null): Pair<Int, JsonObject> {
            val req = Request.Builder().url(server.baseUrl + path)
            if (body != null) req.post(body.toRequestBody("application/json".toMediaType()))
            if (token != null) req.header("token", token)
            client.newCall(req.build()).execute().use {
                return it.code to JsonParser.parseString(it.body!!.string()).asJsonObject
            }
        }

        /** A token of a user with the tenant and a position chosen. */
        fun login(user: String = "demo", password: String = "demo1234", position: String = ""): String {
            // Login gives a first token, choosing the tenant swaps it for another, and reading the
            // account info with a position gives the final one.
            val login = call("/api/auth/login", """{"username":"$user","password":"$password"}""").second["resp_data"].asJsonObject
            val token = call("/api/auth/choosetenant",
                """{"accountcode":"","tenantcode":"T1001","productcode":"P1001","productversioncode":"PV1001"}""",
                login["token"].asString).second["resp_data"].asString
            return call("/api/teapi/rolepermission/account/getaccountinfo", """{"positionid":"$position"}""", token)
                .second["resp_data"].asJsonObject["token"].asString
        }

        fun useToken(token: String) {
            // This replaces the header factory for every later app request in the JVM, other
            // tests' requests included, so each test that needs a token sets its own first.
            BizHttpHeader.makeHeader = { mapOf("Content-Type" to "application/json", "token" to token) }
        }
    }

    @Test
    fun loginRefusesWrongInputAndIssuesTokensThatExpire() {
        val enterprise = BizHttpRequest.sendBizHttpRequest("${server.baseUrl}/multiplatconfig/env/nobody",
            BizHttpHeader.makeHeader(), BizHttpMethod.GET).waitForResponse().toOKResult().dataAsList()
        // An unknown environment code gives an empty list rather than an error.
        assertEquals(0, enterprise.size)
        // The try yields null when the login succeeds, so the assert below fails instead of an
        // exception escaping.
        val refused = try {
            BizHttpRequest.postBizURIRequest("/api/auth/login", mapOf("username" to "demo", "password" to "wrong"))
                .waitForResponse().toOKResult(); null
        } catch (e: BizHttpBusinessException) { e }
        assertEquals("用户名或密码错误", refused?.errorCode)

        val econfig = BizHttpRequest.postBizURIRequest("/api/auth/tenantsettings", mapOf("tenantcode" to "T1001"))
            .waitForResponse().toOKResult().dataAsJson().asJsonObject["econfig"].asString
        val settings = Gson().fromJson(DesUtil.decryptWithDefault(econfig), EntCommConfig::class.java)
        assertEquals(1, settings.password?.encrymode)

        // With encryptpwd 1 the server accepts LoginRoutes.md5 of the password with 7 appended.
        val md5 = LoginRoutes.md5("demo1234" + 7)
        val login = BizHttpRequest.postBizURIRequest("/api/auth/login",
            mapOf("username" to "demo", "password" to md5, "encryptpwd" to "1")).waitForResponse().toOKResult().dataAsJson().asJsonObject
        assertEquals("T1001", login.getAsJsonArray("tenants")[0].asJsonObject["code"].asString)

        // This call goes to the companion function; the local login object is kept for its refresh
        // token below.
        val token = login("demo", "demo1234")
        assertEquals(401, call("/api/teapi/offline/servertime").first)
        val clock = server.now
        // Moving the server clock one token lifetime ahead expires the token without waiting; the
        // finally restores the clock for the tests that follow.
        server.now = { clock() + Auth.TOKEN_LIFETIME }
        try {
            assertEquals(401, call("/api/teapi/offline/servertime", token = token).first)
        } finally {
            server.now = clock
        }
        // The refresh token from the hashed-password login yields a fresh token once the clock is
        // back.
        val refreshed = call("/api/auth/refreshtoken?refreshtoken=${login["refreshtoken"].asString}").second["resp_data"].asJsonObject
        assertEquals(200, call("/api/teapi/offline/servertime", token = refreshed["token"].asString).first)
    }

    @Test
    fun submittedRecordsAreKeptAndSyncedIncompleteOnesRefused() {
        useToken(login())
        // Pulls object OBJ1004 changed after since and keeps only the results of the Records kind.
        fun sync(since: String): List<Map<String, String>> {
            val stream = BizHttpRequest.postBizURIRequest("/api/teapi/offline/getdata",
                listOf(mapOf("lasttimestamp" to since, "objectcode" to "OBJ1004"))).waitForResponse().toOKResult().dataAsInputStrem()
            val records = mutableListOf<Map<String, String>>()
            OfflineDataParser.parseOfflineData(stream, object : OfflineDataParser.Callback {
                override fun parsingResult(result: OfflineData) {
                    if (result.process == Process.Records) records.addAll(result.records)
                }
            })
            return records
        }
        // The stamp is taken before submitting, so a sync from it returns only what this test
        // adds.
        val before = server.area<DataRoutes>().tables.lastStamp().toString()
        assertTrue(sync("0").isNotEmpty())
        // If the submit were accepted, exceptionOrNull gives null and the cast throws, failing the
        // test.
        val refused = runCatching {
            BizHttpRequest.postBizURIRequest("/api/teapi/dy-biz/M1004/L1004001", mapOf("kx_order" to mapOf("storeid" to "1002")))
                .waitForResponse().toOKResult()
        }.exceptionOrNull() as BizHttpBusinessException
        assertEquals("缺少参数 product", refused.errorCode)
        BizHttpRequest.postBizURIRequest("/api/teapi/dy-biz/M1004/L1004001",
            mapOf("kx_order" to mapOf("storeid" to "1002", "product" to "Cola", "quantity" to "6", "amount" to "18")))
            .waitForResponse().toOKResult().dataAsMap()

        // Only the complete order comes back, so the refused submit stored nothing.
        assertEquals(listOf("Cola"), sync(before).map { it["product"] })
        val report = BizHttpRequest.postBizURIRequest("/api/teapi/report/biengine/report",
            """{"reportcode":"R1001","slices":[{"name":"storeid","value":"1002"}]}""").waitForResponse().toOKResult().dataAsJson()
        assertEquals("18", report.asJsonObject.getAsJsonArray("datas")[0].asJsonObject["amount"].asString)
    }

    @Test
    fun pagesDownloadedByTheAppCallLogicsTheServerKnows() {
        useToken(login())
        registerDefaultAction()
        // Sends since as both timestamp and lasttimestamp and reads the reply as a map.
        fun post(uri: String, since: String = "0") = BizHttpRequest.postBizURIRequest(uri, mapOf("timestamp" to since, "lasttimestamp" to since))
            .waitForResponse().toOKResult().dataAsMap()
        val logics = (post("/api/teapi/protocol/uiprotocol/getmodellogics")["models"] as List<*>).map { (it as Map<*, *>)["modellogiccode"] }
        val reply = post("/api/teapi/protocol/uiprotocol/getprotocols")
        // Parses each page's protocol JSON into a PageBean and collects the logic codes of its
        // submit and request actions; other action kinds give null and are dropped.
        val called = (reply["protocols"] as List<*>).map { it as Map<*, *> }.flatMap { page ->
            val raw = page["protocol"] as String
            PageBean(JsonParser.parseString(raw).asJsonObject, raw).handlers.orEmpty().flatMap { it.actions.toList() }
        }.mapNotNull { (it as? DataSubmitBean)?.logicCode ?: (it as? DataRequestBean)?.logicCode }
        assertTrue(called.toString(), called.containsAll(listOf("L1002001", "L1002003", "L1004001", "L1008001")))
        // Every logic a page calls must also be listed by getmodellogics.
        assertTrue(logics.containsAll(called))
        // nothing new since the timestamp of that reply
        val since = reply["servertimestamp"] as String
        assertEquals(0, (post("/api/teapi/protocol/uiprotocol/getprotocols", since)["protocols"] as List<*>).size)
    }
}
