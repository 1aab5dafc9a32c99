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

        /** A token of a user with the tenant and a position chosen. */
        fun demoToken(user: String = "demo", password: String = "demo1234", position: String = ""): String {
            val login = call("/api/auth/login", """{"username":"$user","password":"$password"}""").second["resp_data"].asJsonObject
            val token = call("/api/auth/choosetenant",
                """{"accountcode":"","tenantcode":"T1001","productcode":"P1001","productversioncode":"PV1001"}""",
                login["token"].asString).second["resp_data"].asString
            return call("/api/teapi/rolepermission/account/getaccountinfo", """{"positionid":"$position"}""", token)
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
            """{"accountcode":"","tenantcode":"T1001","productcode":"P1001","productversioncode":"PV1001"}""",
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
        assertEquals("18", report.second["resp_data"].asJsonObject.getAsJsonArray("datas")[0].asJsonObject["amount"].asString)
    }

    @Test
    fun approvalMovesFromApplicantToApproverAndIntoHistory() {
        val demo = demoToken()
        val manager = demoToken("manager", "manager1234", "POS2001")
        val applied = call("/api/teapi/dy-biz/M1005/L1005001",
            """{"kx_expense":{"title":"Taxi","amount":"40"},"af_processdefinekey":"FLOW1001"}""", demo).second["resp_data"].asJsonObject
        val task = applied["__approvaldata"].asJsonObject
        val instance = task["af_processinstanceid"].asString
        fun submit(token: String, taskId: String, choice: String) = call("/api/teapi/dy-biz/M1005/L1005002",
            """{"af_processinstanceid":"$instance","af_taskid":"$taskId","af_choice":"$choice"}""", token)
        submit(demo, task["af_taskid"].asString, "1")

        fun list(token: String, type: Int) = call("/api/teapi/workflow/flow/getmyprocesslist",
            """{"af_pageindex":1,"af_pagesize":10,"af_querytype":$type,"af_querycondition":{}}""", token)
            .second["resp_data"].asJsonObject.getAsJsonArray("af_processitems").map { it.asJsonObject }
        val todo = list(manager, 0).single { it["af_processinstanceid"].asString == instance }
        val ticket = call("/api/teapi/message/mo/getMsgTicket", "", manager).second.getAsJsonArray("resp_data").single().asJsonObject
        assertEquals("1001", ticket["msgtype"].asString)
        assertEquals(403, submit(demo, todo["af_taskid"].asString, "1").first)
        assertEquals(200, submit(manager, todo["af_taskid"].asString, "1").first)

        assertEquals(0, list(manager, 0).size)
        assertEquals("已通过", list(demo, 2).single()["af_statusname"].asString)
        assertEquals(instance, list(manager, 1).single()["af_processinstanceid"].asString)
    }

    @Test
    fun uploadedFilesAreServedBackAndAiAnswersFromTheRequest() {
        val put = Request.Builder().url(server.baseUrl + "/demo/abc/img/20261214/T1001/abc123.jpg")
        assertEquals(403, client.newCall(put.put("x".toRequestBody()).build()).execute().use { it.code })
        client.newCall(put.header("Authorization", "AWS4-HMAC-SHA256 Credential=A1001").put("jpeg".toRequestBody()).build()).execute().close()
        val thumb = Request.Builder().url(server.baseUrl + "/thumbs/img/20261214/T1001/abc123.jpg").build()
        assertEquals("jpeg", client.newCall(thumb).execute().use { it.body!!.string() })

        val url = server.baseUrl + "/demo/abc/img/20261214/T1001/abc123.jpg"
        val merged = call("/api/ai/merge/mergeimage", """{"imageUrls":["$url"]}""").second
        val result = call("/api/ai/search/merge/getmergeinfo", """{"mergeId":"${merged["data"].asString}"}""").second
        assertEquals(url, result["data"].asJsonObject["imageurl"].asString)
        assertEquals(0, call("/api/ai/imagequality/fakephoto", "{}").second["status"].asInt)
    }
}
