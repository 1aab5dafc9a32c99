package backend

import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test

/** The rules of the backend stand-in, one test per area, over plain HTTP (the app's BizHttp code is not in the build yet). */
class BackendServerTest {

    companion object {
        lateinit var server: BackendServer
        private val client = OkHttpClient()

        @BeforeClass @JvmStatic fun start() { server = BackendServer().apply { start() } }
        @AfterClass @JvmStatic fun stop() = server.stop()

        fun call(path: String, body: String? = null, token: String? = null): Pair<Int, JsonObject> {
            val req = Request.Builder().url(server.baseUrl + path)
            if (body != null) req.post(body.toRequestBody("application/json".toMediaType()))
            if (token != null) req.header("token", token)
            client.newCall(req.build()).execute().use {
                return it.code to JsonParser.parseString(it.body!!.string()).asJsonObject
            }
        }

        /** A token of user demo with the tenant and the position chosen. */
        fun demoToken(): String {
            val login = call("/api/auth/login", """{"username":"demo","password":"demo1234"}""").second["resp_data"].asJsonObject
            val token = call("/api/auth/choosetenant",
                """{"accountcode":"A1001","tenantcode":"T1001","productcode":"P1001","productversioncode":"PV1001"}""",
                login["token"].asString).second["resp_data"].asString
            return call("/api/teapi/rolepermission/account/getaccountinfo", """{"positionid":""}""", token)
                .second["resp_data"].asJsonObject["token"].asString
        }
    }

    @Test
    fun loginRefusesBadPasswordAndIssuesTokensThatExpire() {
        assertEquals(0, call("/multiplatconfig/env/nobody").second.getAsJsonArray("resp_data").size())
        assertEquals(400, call("/api/auth/login", """{"username":"demo","password":"wrong"}""").first)

        val md5 = LoginRoutes.md5("demo1234" + 7)
        val login = call("/api/auth/login", """{"username":"demo","password":"$md5","encryptpwd":"1"}""").second["resp_data"].asJsonObject
        val token = call("/api/auth/choosetenant",
            """{"accountcode":"A1001","tenantcode":"T1001","productcode":"P1001","productversioncode":"PV1001"}""",
            login["token"].asString).second["resp_data"].asString
        val info = call("/api/teapi/rolepermission/account/getaccountinfo", """{"positionid":""}""", token).second["resp_data"].asJsonObject
        assertEquals("POS1001", info["positionid"].asString)

        assertEquals(401, call("/api/teapi/offline/servertime", token = null).first)
        val clock = server.now
        server.now = { clock() + Auth.TOKEN_LIFETIME }
        try {
            assertEquals(401, call("/api/teapi/offline/servertime", token = info["token"].asString).first)
        } finally {
            server.now = clock
        }
        val refreshed = call("/api/auth/refreshtoken?refreshtoken=${login["refreshtoken"].asString}").second["resp_data"].asJsonObject
        assertEquals(200, call("/api/teapi/offline/servertime", token = refreshed["token"].asString).first)
    }

    @Test
    fun submittedRecordsAreKeptAndSyncedIncompleteOnesRefused() {
        val token = demoToken()
        val before = call("/api/teapi/offline/getdata", """[{"lasttimestamp":"0","objectcode":"OBJ1004"}]""", token)
            .second.getAsJsonArray("resp_data")[0].asJsonObject["servertimestamp"].asString
        assertEquals(400, call("/api/teapi/dy-biz/M1004/L1004001", """{"kx_order":{"storeid":"1002"}}""", token).first)
        call("/api/teapi/dy-biz/M1004/L1004001", """{"kx_order":{"storeid":"1002","product":"Cola","quantity":"6","amount":"18"}}""", token)

        val synced = call("/api/teapi/offline/getdata", """[{"lasttimestamp":"$before","objectcode":"OBJ1004"}]""", token)
            .second.getAsJsonArray("resp_data")[0].asJsonObject.getAsJsonArray("records")
        assertEquals(listOf("Cola"), synced.map { it.asJsonObject["product"].asString })
        val report = call("/api/teapi/report/biengine/report", """{"reportcode":"R1001","slices":[{"name":"storeid","value":"1002"}]}""", token)
        assertEquals(18.0, report.second["resp_data"].asJsonObject.getAsJsonArray("rows")[0].asJsonObject["amount"].asDouble, 0.0)
    }
}
