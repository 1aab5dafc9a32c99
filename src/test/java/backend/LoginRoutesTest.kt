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

/** The login rules of the backend stand-in, over plain HTTP (the app's BizHttp code is not in the build yet). */
class LoginRoutesTest {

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
}
