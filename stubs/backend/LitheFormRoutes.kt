/*
 * Backend stand-in, light-form area (see BackendServer.kt): the light-form web app that the
 * light-form page (LightFormActivity) loads from the enterprise's "litheform" address, and the
 * collections its forms submit; also the one-record query that a visit's store detail page loads
 * its store by. The web app is one plain page (data/litheform/index.html) that talks to the app
 * through the page bridge; the forms and menus it offers are in data/litheform/forms.json.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap

class LitheFormRoutes(private val server: BackendServer) {

    /** Submitted collections, by collection id: {collectionid, code, data, submitter, submittertime}. */
    val collections = ConcurrentHashMap<String, JsonObject>()

    private val forms: JsonArray = server.readJson("litheform/forms.json").asJsonArray

    init {
        // a query answered with one record (an object), as a page's "object" data request reads
        // it: the store that a visit starts from (its store detail page)
        server.area<DataRoutes>().kinds["queryone"] = { logic, body, _ ->
            val data = server.area<DataRoutes>()
            val table = logic["table"].asString
            val row = data.tables.query(table, data.part(body, table).firstOrNull() ?: JsonObject()).firstOrNull()
                ?: throw Refused(404, 404503, "记录不存在")
            mapOf(table to row)
        }
        val page = { _: Call -> Reply(bytes = server.dataFile("litheform/index.html").readBytes(), mime = "text/html; charset=utf-8") }
        server.get("litheform/litheform_web", page)
        server.get("litheform/litheform_web/index.html", page)
        // the forms of a menu (module), or one form by code
        server.get("litheform/api/forms") { call ->
            call.session
            val module = call.query["moduleid"]
            val code = call.query["code"]
            forms.map { it.asJsonObject }.filter { f ->
                (module == null || f["moduleid"].asString == module) && (code == null || f["code"].asString == code)
            }
        }
        server.post("litheform/api/collect") { call ->
            val session = call.session
            val code = call.need("code")
            forms.firstOrNull { it.asJsonObject["code"].asString == code } ?: throw Refused(404, 404501, "轻表单不存在: $code")
            val data = call.bodyObject.getAsJsonObject("data") ?: throw Refused(400, 400002, "缺少参数 data")
            val id = server.area<DataRoutes>().tables.newId()
            collections[id] = JsonObject().apply {
                addProperty("collectionid", id)
                addProperty("code", code)
                add("data", data)
                addProperty("submitter", session.account)
                addProperty("submittertime", server.now().toString())
            }
            mapOf("collectionid" to id)
        }
        server.get("litheform/api/collect/{id}") { call ->
            call.session
            collections[call.pathParams["id"]!!] ?: throw Refused(404, 404502, "填报记录不存在")
        }
    }
}
