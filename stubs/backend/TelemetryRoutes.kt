/*
 * Backend stand-in: the telemetry (FlyLog) server and the log host of its SLS producer (see
 * BackendServer.kt). The factory settings flylog_address and sls_endpoint point at this server.
 * /api/sdk/init and /api/sdk/refreshtoken answer {result, data} as flylog's SDKRequest reads them:
 * init gives the switch and the first credentials, refreshtoken new ones; each security token
 * holds for an hour. The producer's web-tracking posts (/logstores/{logstore}/track) are kept in
 * [logs] when they carry a token this server issued, else refused with 401.
 */
package backend

import com.google.gson.JsonObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

class TelemetryRoutes(private val server: BackendServer) {

    /** The logs received, each with its project and logstore ("__project__", "__logstore__"). */
    val logs = CopyOnWriteArrayList<JsonObject>()

    /** Security tokens issued, with their expiry (ms). */
    private val tokens = ConcurrentHashMap<String, Long>()

    init {
        server.post("api/sdk/init") { call ->
            call.need("appid")
            sdkReply(JsonObject().apply {
                addProperty("enable", true)
                add("config", credentials())
            })
        }
        server.post("api/sdk/refreshtoken") { call ->
            call.need("appid")
            sdkReply(credentials())
        }
        server.post("logstores/{logstore}/track") { call ->
            val token = call.headers["x-acs-security-token"].orEmpty()
            if ((tokens[token] ?: 0L) < server.now()) throw Refused(401, 401701, "Unauthorized")
            val group = call.body as? JsonObject ?: throw Refused(400, 400001, "请求数据不是JSON")
            group.getAsJsonArray("__logs__")?.filterIsInstance<JsonObject>()?.forEach { log ->
                logs.add(log.deepCopy().apply {
                    addProperty("__project__", call.headers["x-log-project"].orEmpty())
                    addProperty("__logstore__", call.pathParams["logstore"])
                    add("__topic__", group["__topic__"])
                })
            }
            sdkReply(JsonObject())
        }
    }

    private fun credentials() = JsonObject().apply {
        val token = UUID.randomUUID().toString()
        val expiration = server.now() + 3_600_000
        tokens[token] = expiration
        addProperty("accessKeyId", "demo-sls")
        addProperty("accessKeySecret", "demo-sls-secret")
        addProperty("securityToken", token)
        addProperty("expiration", expiration)
    }

    private fun sdkReply(data: JsonObject) = Reply(json = JsonObject().apply {
        addProperty("result", true)
        add("data", data)
    })
}
