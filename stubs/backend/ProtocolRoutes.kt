/*
 * Backend stand-in, protocol area (see BackendServer.kt): the UI page protocols, model logics,
 * page navigation, languages, protocol fragments and resource files the app downloads at start
 * and keeps in step by timestamp. Pages are the files of data/protocols/ (one page each: title,
 * pagetype, ref and the protocol the app's engine renders); the rest is in data/navigation.json,
 * data/languages.json and data/models.json; resource files are those of data/resfiles/.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject

class ProtocolRoutes(private val server: BackendServer) {

    /** When the seed was read: everything in it is newer than any timestamp the app sent before. */
    private val published = server.now()

    /** The pages, by pagecode. */
    val pages: Map<String, JsonObject> = (server.dataFile("protocols").listFiles() ?: emptyArray())
        .filter { it.name.endsWith(".json") }.sortedBy { it.name }
        .associate { it.name.removeSuffix(".json") to server.readJson("protocols/${it.name}").asJsonObject }

    init {
        server.post("api/teapi/protocol/uiprotocol/getprotocols") { call ->
            call.session
            val since = since(call.str("timestamp"))
            mapOf("servertimestamp" to published.toString(), "protocols" to pages.filter { since < published }.map { (code, page) ->
                mapOf("pagecode" to code, "title" to page["title"].asString, "pagetype" to page["pagetype"].asString,
                    "ref" to (page["ref"]?.asString ?: ""), "status" to "1", "protocol" to page["protocol"].toString())
            })
        }
        server.post("api/teapi/protocol/uiprotocol/getprotocolfragments") { call ->
            call.session
            val codes = call.bodyObject.getAsJsonArray("codes") ?: throw Refused(400, 400002, "缺少参数 codes")
            val fragments = server.readJson("fragments.json").asJsonObject
            // as the report page reads them: one item a code, its fragment as JSON text under "protocol"
            codes.map { it.asString }.map { code ->
                mapOf("code" to code, "protocol" to (fragments[code]?.toString() ?: throw Refused(404, 404401, "协议片段不存在: $code")))
            }
        }
        server.post("api/teapi/protocol/uiprotocol/getmodellogics") { call ->
            call.session
            val since = since(call.str("lasttimestamp"))
            mapOf("servertimestamp" to published.toString(), "models" to if (since >= published) emptyList() else
                server.area<DataRoutes>().logics.map {
                    mapOf("modelcode" to it["modelcode"].asString, "modellogiccode" to it["modellogiccode"].asString,
                        "modellogicname" to it["modellogicname"].asString, "confjson" to it["confjson"].toString(), "status" to "1")
                })
        }
        server.post("api/teapi/protocol/pagenavigation/gets") { call ->
            call.session
            val since = since(call.str("lasttimestamp"))
            val nav = server.readJson("navigation.json").asJsonObject
            mapOf("servertimestamp" to published.toString(), "homekey" to nav["homekey"].asString,
                "records" to if (since >= published) JsonArray() else nav["records"])
        }
        server.post("api/teapi/protocol/language/gets") { call ->
            call.session
            val since = since(call.str("lasttimestamp"))
            mapOf("servertimestamp" to published.toString(),
                "records" to if (since >= published) JsonArray() else server.readJson("languages.json"))
        }
        server.post("api/teapi/protocol/file/listSimple") { call ->
            call.session
            val since = since(call.str("lasttimestamp"))
            mapOf("servertimestamp" to published.toString(), "files" to resfiles().filter { since < it.lastModified() }.map {
                mapOf("fileid" to it.name, "filekey" to it.name, "filename" to it.name, "descr" to "",
                    "status" to "1", "updatetime" to it.lastModified().toString())
            })
        }
        server.get("api/teapi/protocol/file/download") { call ->
            call.session
            val key = call.query["filekey"] ?: throw Refused(400, 400002, "缺少参数 filekey")
            val file = resfiles().firstOrNull { it.name == key } ?: throw Refused(404, 404402, "文件不存在: $key")
            Reply(bytes = file.readBytes(), mime = "application/octet-stream")
        }
    }

    private fun resfiles() = (server.dataFile("resfiles").listFiles() ?: emptyArray()).filter { it.isFile }

    private fun since(timestamp: String?) = timestamp?.toLongOrNull() ?: 0L
}
