/*
 * Backend stand-in, file storage area (see BackendServer.kt). The storage settings handed to the
 * app at login (LoginRoutes.cloudServ) point every provider at this server, so it answers the
 * object calls of an S3-style client on path-style URLs: PUT, GET, HEAD and DELETE of
 * /{bucket}/{object key} (AWS "aws-chunked" signed bodies are decoded). Uploaded bytes are kept
 * and served back, also under the image paths the app builds on the business address
 * (/{type}/{img|att}/{date}/{tenant}/{file} and /{file}). Writes need an Authorization header.
 */
package backend

import com.google.gson.JsonObject
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

class FileRoutes(private val server: BackendServer) {

    class StoredObject(val bytes: ByteArray, val contentType: String) {
        /** S3 and OSS clients compare it with the MD5 of what they sent. */
        val etag = "\"" + MessageDigest.getInstance("MD5").digest(bytes).joinToString("") { "%02x".format(it) } + "\""
    }

    /** Objects by "bucket/key". */
    val objects = ConcurrentHashMap<String, StoredObject>()

    private val buckets: Set<String>
        get() = server.auth.enterprises.map { it.getAsJsonObject("storage")["bucket"].asString }.toSet()

    init {
        server.route("PUT", "**") { call ->
            val key = objectKey(call) ?: throw Refused(404, 404501, "存储桶不存在")
            if (call.headers["authorization"].isNullOrEmpty()) throw Refused(403, 403501, "缺少存储授权")
            val bytes = if (call.headers["x-amz-content-sha256"] == "STREAMING-AWS4-HMAC-SHA256-PAYLOAD")
                decodeAwsChunked(call.bodyBytes) else call.bodyBytes
            val stored = StoredObject(bytes, call.headers["content-type"] ?: "application/octet-stream")
            objects[key] = stored
            Reply(json = JsonObject().apply { addProperty("key", key) }, headers = mapOf("ETag" to stored.etag))
        }
        server.route("DELETE", "**") { call ->
            val key = objectKey(call) ?: throw Refused(404, 404501, "存储桶不存在")
            if (call.headers["authorization"].isNullOrEmpty()) throw Refused(403, 403501, "缺少存储授权")
            objects.remove(key)
            Reply(status = 204, bytes = ByteArray(0))
        }
        server.route("GET", "**") { call -> find(call).let { Reply(bytes = it.bytes, mime = it.contentType, headers = mapOf("ETag" to it.etag)) } }
        server.route("HEAD", "**") { call -> find(call).let { Reply(bytes = it.bytes, mime = it.contentType, headers = mapOf("ETag" to it.etag)) } }
    }

    private fun objectKey(call: Call): String? {
        val path = call.pathParams["**"] ?: return null
        val bucket = path.substringBefore('/')
        return if (bucket in buckets && path.length > bucket.length + 1) path else null
    }

    /** An object by its bucket path, else by the tenant and file name at the end of the path. */
    private fun find(call: Call): StoredObject {
        objectKey(call)?.let { key -> objects[key]?.let { return it } }
        val path = call.pathParams["**"].orEmpty()
        val segments = path.split('/')
        val name = segments.last()
        val tenant = segments.getOrNull(segments.size - 2)
        return objects.entries.firstOrNull { (k, _) ->
            k.substringAfterLast('/') == name && (segments.size < 3 || k.split('/').let { it.getOrNull(it.size - 2) == tenant })
        }?.value ?: throw Refused(404, 404502, "文件不存在: $path")
    }

    /** The payload of an "aws-chunked" body: hex-size;chunk-signature=...\r\n data \r\n ... 0;...\r\n\r\n */
    private fun decodeAwsChunked(body: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        var i = 0
        while (i < body.size) {
            val lineEnd = (i until body.size - 1).firstOrNull { body[it] == '\r'.code.toByte() && body[it + 1] == '\n'.code.toByte() }
                ?: throw Refused(400, 400501, "分块数据格式错误")
            val size = String(body, i, lineEnd - i).substringBefore(';').trim().toInt(16)
            if (size == 0) break
            out.write(body, lineEnd + 2, size)
            i = lineEnd + 2 + size + 2
        }
        return out.toByteArray()
    }
}
