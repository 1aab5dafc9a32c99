/*
 * Backend stand-in: what the quarora form widgets load on their own (see BackendServer.kt). The
 * data-tree picker of sales areas asks the sales-area logic (code 1107949922751221847) for the
 * active areas (kx_salearea, status 1); its model code is the one of the app's offline logic
 * list, empty when it has none. The attendance widget's sign records (kx_kq_signrecordnew, kept by
 * the "attence.sign" save logic of data/models.json) come back from "attence.records" as the
 * widget shows them: the sign type and status as their labels. Listed before DataRoutes so that
 * these logics are answered here.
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
        server.post("api/teapi/dy-biz/{model}/L1007002") { call ->
            call.session
            val data = server.area<DataRoutes>()
            val table = "kx_kq_signrecordnew"
            mapOf(table to data.tables.query(table, data.part(call.body, table).firstOrNull() ?: JsonObject()).map { row ->
                row.apply {
                    addProperty("signtype", if (row["signtype"]?.asString == "1") "签退" else "签到")
                    // "3": signed away from the work place
                    addProperty("signstatus", if (row["signstatus"]?.takeIf { it.isJsonPrimitive }?.asString == "3") "定位异常" else "正常")
                }
            })
        }
    }
}
