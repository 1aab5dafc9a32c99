/*
 * Backend stand-in: what the quarora form widgets load on their own (see BackendServer.kt). The
 * data-tree picker of sales areas asks the sales-area logic (code 1107949922751221847) for the
 * active areas (kx_salearea, status 1); its model code is the one of the app's offline logic
 * list, empty when it has none. Listed before DataRoutes so that this logic is answered here.
 */
package backend

import com.google.gson.JsonObject

class QuaroraWidgetRoutes(server: BackendServer) {

    /** The sales areas: a country with two regions, and one region closed down. */
    val salesAreas = listOf(
        area("SA1", "", "全国", "1"),
        area("SA2", "SA1", "华东", "1"),
        area("SA3", "SA1", "华南", "1"),
        area("SA4", "SA1", "华北", "0"),
    )

    private fun area(id: String, parent: String, name: String, status: String) = mapOf(
        "saleareaid" to id, "parentsaleareaid" to parent, "saleareaname" to name, "saleareacode" to "C$id",
        "codepath" to if (parent.isEmpty()) id else "$parent/$id", "fullname" to if (parent.isEmpty()) name else "全国/$name",
        "status" to status)

    init {
        server.post("api/teapi/dy-biz/{model}/1107949922751221847") { call ->
            call.session
            val wanted = ((call.body as? JsonObject)?.getAsJsonObject("kx_salearea"))?.get("status")?.asString
            mapOf("kx_salearea" to salesAreas.filter { wanted == null || it["status"] == wanted })
        }
    }
}
