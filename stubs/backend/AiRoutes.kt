/*
 * Backend stand-in, AI platform area (see BackendServer.kt). The tenant's AI service (shelf,
 * freezer and water-heap SKU detection, fake-photo and image checks, image merging, video and
 * price-tag results) cannot be had, so this is a plain stand-in that answers the /api/ai/ calls in the
 * shape the app's AI API parses ({status: 1, data} or {status: 0, data: {errorCode, errorMsg}}),
 * from the request it got: the image and video addresses it was sent, no objects recognised.
 * The AI address the app uses comes from the "AIAccount" row of the kx_sys_config table.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong

class AiRoutes(private val server: BackendServer) {

    /** Requests by id: the kind of work and the addresses it was given. */
    private class Job(val kind: String, val urls: List<String>)

    private val jobs = ConcurrentHashMap<String, Job>()
    private val ids = AtomicLong(System.currentTimeMillis())

    init {
        server.post("api/ai/**") { call ->
            val path = call.pathParams["**"]!!
            val urls = urls(call.body)
            val data: Any = try { when (path) {
                "shelf/syncdetect", "freezer/syncdetect", "waterheap/syncdetect" -> detection(path.substringBefore('/'), need(urls))
                "search/fetch/findskuresult" -> JsonArray().apply {
                    val job = job(call.body)
                    job.second.urls.forEach { add(JsonObject().apply {
                        addProperty("requestid", job.first); addProperty("imageurl", it); add("skus", JsonArray())
                    }) }
                }
                "imagequality/fakephoto" -> { need(urls); false }
                "thirdparty/ocr/bussiness/accuratestorehead" -> JsonObject().apply {
                    addProperty("imageurl", need(urls).first()); addProperty("storename", ""); add("words", JsonArray())
                }
                "compare/picturecheck" -> JsonArray().apply {
                    // an address already checked before counts as the same picture
                    val seen = jobs.values.flatMap { it.urls }.toSet()
                    need(urls).forEach { u -> add(JsonObject().apply {
                        addProperty("url", u); addProperty("similarity", if (u in seen) 1.0 else 0.0)
                    }) }
                    start("compare", urls)
                }
                "merge/mergeimage", "image/mergeimage" -> start("merge", need(urls))
                "video/detect" -> start("video", need(urls))
                // status 10030: done (10010/10020 would mean still working); the merged image is the group's first
                "search/merge/getmergeinfo" -> job(call.body).let { (id, job) ->
                    JsonObject().apply {
                        addProperty("mergeId", id); addProperty("status", 10030)
                        addProperty("resultUrl", job.urls.first()); add("urls", array(job.urls))
                    }
                }
                "search/video/getresult" -> job(call.body).let { (id, job) ->
                    JsonObject().apply {
                        addProperty("videoId", id); addProperty("status", "10030")
                        add("result", JsonObject().apply {
                            addProperty("videoUrl", job.urls.first()); addProperty("uploadUrl", job.urls.first()); addProperty("total", 0)
                            add("usedTime", JsonObject().apply { addProperty("downloadTime", 0); addProperty("processTime", 0); addProperty("uploadTime", 0) })
                            // an empty recording has no frame to look at
                            val name = job.urls.first().substringAfterLast('/')
                            val empty = server.area<FileRoutes>().objects.any { (k, o) -> k.substringAfterLast('/') == name && o.bytes.isEmpty() }
                            add("frameInfo", JsonArray().apply { if (!empty) add(JsonObject().apply {
                                addProperty("frameNum", 0); add("skuCount", JsonArray()); add("skus", JsonArray()); add("boxesInfo", JsonArray())
                            }) })
                        })
                    }
                }
                "search/pricetag/getresult" -> job(call.body).let { (id, _) ->
                    JsonObject().apply { addProperty("requestid", id); add("prices", JsonArray()) }
                }
                "scene/storedetect" -> JsonObject().apply {
                    addProperty("imageurl", need(urls).first()); addProperty("isstore", false); add("places", JsonArray())
                }
                "log/bizlog/insert" -> true
                else -> JsonObject().apply { addProperty("requestid", start(path, urls)); add("urls", array(urls)) }
            } } catch (e: AiRefused) {
                return@post Reply(json = JsonObject().apply {
                    addProperty("status", 0)
                    add("data", JsonObject().apply { addProperty("errorCode", "600"); addProperty("errorMsg", e.message) })
                })
            }
            Reply(json = JsonObject().apply { addProperty("status", 1); add("data", server.gson.toJsonTree(data)) })
        }
    }

    private fun detection(kind: String, urls: List<String>) = JsonObject().apply {
        addProperty("requestid", start(kind, urls))
        addProperty("imageurl", urls.first())
        add("skus", JsonArray())
        addProperty("skucount", 0)
    }

    private fun start(kind: String, urls: List<String>): String {
        val id = ids.incrementAndGet().toString()
        jobs[id] = Job(kind, urls)
        return id
    }

    /** The job a request names by any of its id values. */
    private fun job(body: JsonElement): Pair<String, Job> {
        val values = strings(body)
        return values.firstNotNullOfOrNull { v -> jobs[v]?.let { v to it } } ?: refuse("结果不存在")
    }

    private fun need(urls: List<String>) = urls.ifEmpty { refuse("缺少图片或视频地址") }

    /** Answered as the AI platform answers a failure: status 0 with errorCode 600 and its message. */
    private fun refuse(message: String): Nothing = throw AiRefused(message)

    private class AiRefused(message: String) : Exception(message)

    private fun urls(body: JsonElement) = strings(body).filter { it.startsWith("http://") || it.startsWith("https://") || it.startsWith("/") }

    private fun strings(e: JsonElement): List<String> = when {
        e is JsonPrimitive && e.isString -> listOf(e.asString)
        e is JsonPrimitive -> listOf(e.asString)
        e is JsonArray -> e.flatMap { strings(it) }
        e is JsonObject -> e.entrySet().flatMap { strings(it.value) }
        else -> emptyList()
    }

    private fun array(list: List<String>) = JsonArray().apply { list.forEach { add(it) } }
}
