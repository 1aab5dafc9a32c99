/*
 * Stand-in for the tenant's business server (and its multi-platform config server), which cannot
 * be had here. A small NanoHTTPD server on 127.0.0.1 that answers the calls the app's own request
 * code sends, with the reply shapes its parsers read: {errno, errmsg, resp_data} on success, a
 * non-200 status with {error_code, error_type} (read by BizHttpBusinessException) on refusal.
 * It keeps what is submitted in memory, seeded from the data files in stubs/backend/data.
 * Each area's routes live in one file (LoginRoutes.kt, ProtocolRoutes.kt, ...), listed in Areas.kt.
 *
 * Tests: BackendServer().apply { start() } (a free port), then point the app's server-address
 * settings at baseUrl. On its own: see the README ("Backend stand-in").
 */
package backend

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import fi.iki.elonen.NanoHTTPD
import java.io.ByteArrayInputStream
import java.io.File
import java.net.URLDecoder

/** A refusal: answered with this HTTP status and {error_code: message, error_type: type}. */
class Refused(val status: Int, val type: Int, message: String) : Exception(message)

/** What a route hands back: JSON (wrapped in the envelope unless raw) or plain bytes. */
class Reply(val status: Int = 200, val json: JsonElement? = null, val bytes: ByteArray? = null,
            val mime: String = "application/json; charset=utf-8", val headers: Map<String, String> = emptyMap())

/** One request as a route sees it. */
class Call(val server: BackendServer, val method: String, val path: String,
           val headers: Map<String, String>, val query: Map<String, String>,
           val pathParams: Map<String, String>, val bodyBytes: ByteArray,
           /** multipart form fields and uploaded temp files (field name -> temp path) */
           val formFields: Map<String, String>, val files: Map<String, String>) {

    /** The body as JSON (lenient, as the app sends some bodies with bare keys); JsonNull if empty. */
    val body: JsonElement by lazy {
        val text = String(bodyBytes, Charsets.UTF_8)
        if (text.isBlank()) JsonNull.INSTANCE else try {
            JsonParser.parseString(text)
        } catch (e: Exception) {
            throw Refused(400, 400001, "请求数据不是JSON")
        }
    }

    val bodyObject: JsonObject
        get() = body as? JsonObject ?: JsonObject()

    /** A string field of the body object (or of the query), or a refusal when it is missing. */
    fun need(name: String): String = str(name)?.takeIf { it.isNotEmpty() }
        ?: throw Refused(400, 400002, "缺少参数 $name")

    fun str(name: String): String? =
        bodyObject.get(name)?.takeIf { !it.isJsonNull }?.let { if (it.isJsonPrimitive) it.asString else it.toString() }
            ?: query[name] ?: formFields[name] ?: pathParams[name]

    /** The session of the "token" header; refused when missing, unknown or expired. */
    val session: Session by lazy { server.auth.check(headers["token"]) }
}

class BackendServer(port: Int = 0, val dataDir: File = defaultDataDir()) : NanoHTTPD("127.0.0.1", port) {

    /** The address the app's server-address settings are pointed at (no trailing slash). */
    val baseUrl: String
        get() = "http://127.0.0.1:$listeningPort"

    /** Server clock (ms); tests may move it to expire tokens. */
    var now: () -> Long = { System.currentTimeMillis() }

    val gson: Gson = GsonBuilder().serializeNulls().create()
    val seed: JsonObject = readJson("tenant.json").asJsonObject
    val auth = Auth(this)

    private class Route(val method: String, val pattern: List<String>, val handler: (Call) -> Any?)

    private val routes = mutableListOf<Route>()

    /** Areas keep their state here by name, so that other areas can read it. */
    val areas = mutableMapOf<String, Any>()

    init {
        AREAS.forEach { area -> area(this).let { areas[it.javaClass.simpleName] = it } }
    }

    inline fun <reified T> area(): T = areas.values.first { it is T } as T

    /**
     * Adds a route. The pattern is a path whose segments may be {name} (one segment) or a last
     * "**" (the rest, as pathParams["**"]). The handler returns a value for resp_data (anything
     * Gson can write), a Reply, or throws Refused.
     */
    fun route(method: String, pattern: String, handler: (Call) -> Any?) {
        routes.add(Route(method, pattern.trim('/').split('/'), handler))
    }

    fun get(pattern: String, handler: (Call) -> Any?) = route("GET", pattern, handler)
    fun post(pattern: String, handler: (Call) -> Any?) = route("POST", pattern, handler)

    /** Routes are tried in the order added, except that a pattern starting with a wildcard goes last. */

    fun readJson(name: String): JsonElement = JsonParser.parseString(File(dataDir, name).readText())

    fun dataFile(name: String): File = File(dataDir, name)

    /** The envelope every business call answers with. */
    fun envelope(data: Any?): JsonObject = JsonObject().apply {
        add("resp_data", data as? JsonElement ?: gson.toJsonTree(data))
        addProperty("errno", 0)
        addProperty("errmsg", "")
    }

    /** NanoHTTPD 2.3.1 writes a HEAD reply's body too, which spoils the client's next request on that connection. */
    override fun serve(session: IHTTPSession): Response = answer(session).let { r ->
        if (session.method != Method.HEAD) r
        else newFixedLengthResponse(r.status, r.mimeType, ByteArrayInputStream(ByteArray(0)), 0).apply {
            r.getHeader("ETag")?.let { addHeader("ETag", it) }
        }
    }

    private fun answer(session: IHTTPSession): Response {
        val method = session.method.name
        val path = session.uri
        val segments = path.trim('/').split('/')
        val query = (session.queryParameterString ?: "").split('&').filter { it.isNotEmpty() }.associate {
            val i = it.indexOf('=')
            if (i < 0) decode(it) to "" else decode(it.substring(0, i)) to decode(it.substring(i + 1))
        }
        return try {
            val contentType = session.headers["content-type"] ?: ""
            val files = mutableMapOf<String, String>()
            var body = ByteArray(0)
            var fields = emptyMap<String, String>()
            if (contentType.startsWith("multipart/")) {
                session.parseBody(files)
                @Suppress("DEPRECATION")
                fields = session.parms.filterKeys { it !in query }
            } else {
                if (session.headers["expect"].equals("100-continue", true)) continueSending(session)
                val length = session.headers["content-length"]?.toIntOrNull() ?: 0
                if (length > 0) body = readFully(session, length)
            }
            var allowed = false
            // literal routes first; those starting with a wildcard ({name}, **) only when none fits
            for (route in routes.sortedBy { it.pattern.first().let { p -> p == "**" || p.startsWith("{") } }) {
                val params = match(route.pattern, segments) ?: continue
                if (route.pattern.first() != "**") allowed = true
                if (route.method != method) continue
                val call = Call(this, method, path, session.headers, query, params, body, fields, files)
                return respond(route.handler(call))
            }
            if (allowed) throw Refused(405, 405000, "方法不支持: $method $path")
            throw Refused(404, 404000, "接口不存在: $path")
        } catch (r: Refused) {
            json(r.status, JsonObject().apply {
                addProperty("errno", r.type)
                addProperty("errmsg", r.message)
                addProperty("error_code", r.message)
                addProperty("error_type", r.type)
            })
        } catch (e: Exception) {
            e.printStackTrace()
            json(500, JsonObject().apply {
                addProperty("error_code", "服务异常: $e")
                addProperty("error_type", 500000)
            })
        }
    }

    /** Tells a client that waits before sending a body (S3 uploads) to go on; NanoHTTPD does not. */
    private fun continueSending(session: IHTTPSession) {
        try {
            val out = session.javaClass.getDeclaredField("outputStream").apply { isAccessible = true }.get(session) as java.io.OutputStream
            out.write("HTTP/1.1 100 Continue\r\n\r\n".toByteArray())
            out.flush()
        } catch (e: Exception) {
            // the client then sends the body after its own wait
        }
    }

    private fun readFully(session: IHTTPSession, length: Int): ByteArray {
        val buf = ByteArray(length)
        var read = 0
        while (read < length) {
            val n = session.inputStream.read(buf, read, length - read)
            if (n < 0) break
            read += n
        }
        return if (read == length) buf else buf.copyOf(read)
    }

    private fun respond(result: Any?): Response = when (result) {
        is Reply -> (if (result.bytes != null) {
            newFixedLengthResponse(status(result.status), result.mime, ByteArrayInputStream(result.bytes), result.bytes.size.toLong())
        } else json(result.status, result.json ?: JsonNull.INSTANCE)).apply { result.headers.forEach { (k, v) -> addHeader(k, v) } }
        else -> json(200, envelope(result))
    }

    private fun json(code: Int, body: JsonElement): Response {
        val bytes = gson.toJson(body).toByteArray(Charsets.UTF_8)
        return newFixedLengthResponse(status(code), "application/json; charset=utf-8", ByteArrayInputStream(bytes), bytes.size.toLong())
    }

    private fun status(code: Int) = Response.Status.lookup(code) ?: object : Response.IStatus {
        override fun getDescription() = "$code"
        override fun getRequestStatus() = code
    }

    private fun match(pattern: List<String>, segments: List<String>): Map<String, String>? {
        val params = mutableMapOf<String, String>()
        for ((i, p) in pattern.withIndex()) {
            if (p == "**") {
                params["**"] = segments.drop(i).joinToString("/")
                return params
            }
            val s = segments.getOrNull(i) ?: return null
            if (p.startsWith("{") && p.endsWith("}")) params[p.substring(1, p.length - 1)] = decode(s)
            else if (p != s) return null
        }
        return if (pattern.size == segments.size) params else null
    }

    private fun decode(s: String) = URLDecoder.decode(s, "UTF-8")

    companion object {
        fun defaultDataDir(): File = System.getProperty("backend.data")?.let { File(it) }
            ?: generateSequence(File("").absoluteFile) { it.parentFile }
                .map { File(it, "stubs/backend/data") }.firstOrNull { it.isDirectory }
            ?: File("stubs/backend/data")
    }
}

/** Runs the stand-in on its own: optional argument = port (default: a free one). */
fun main(args: Array<String>) {
    val server = BackendServer(args.firstOrNull()?.toIntOrNull() ?: 0)
    server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false)
    println("Backend stand-in listening on ${server.baseUrl}")
    println("Multi-platform config: ${server.baseUrl}/multiplatconfig/env/{enterprise}")
    server.seed.getAsJsonArray("enterprises").forEach { println("Enterprise: ${it.asJsonObject["name"].asString}") }
    server.seed.getAsJsonArray("users").forEach {
        val u = it.asJsonObject
        println("User: ${u["username"].asString} / ${u["password"].asString} (mobile ${u["mobile"].asString})")
    }
    Thread.currentThread().join()
}
