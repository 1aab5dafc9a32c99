/*
 * Backend stand-in: the day's timeline of a sales rep (see BackendServer.kt), as the timeline
 * widget reads it through the "timeline.query" logic of data/models.json: one row per thing done,
 * in time order; "visittype_label" names the kind of row (sign, visit, order, report, location),
 * "axis_label" is its text on the time axis, "visittime" is in epoch milliseconds and
 * "visitaddress" is a location as JSON.
 */
package backend

import com.google.gson.JsonObject
import java.util.Calendar

class TimelineRoutes(server: BackendServer) {

    init {
        val tables = server.area<DataRoutes>().tables
        val columns = listOf("userid", "visittype_label", "axis_label", "distance", "visittime", "minutes", "customerid__customername",
            "visitcontent", "status", "picture", "visitaddress", "remark")
        tables.tables["kx_timeline"] = Tables.Table("kx_timeline", null, null, listOf("id") + columns + "updatetime")
        fun at(hour: Int, minute: Int) = Calendar.getInstance().apply {
            set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, minute); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
        }.timeInMillis.toString()
        val place = { address: String -> JsonObject().apply { addProperty("address", address) }.toString() }
        listOf(
            mapOf("visittype_label" to "sign", "axis_label" to "上班签到", "distance" to "0", "visittime" to at(8, 55), "status" to "正常",
                "picture" to "[]", "visitaddress" to place("12 River Rd"), "remark" to "准时"),
            mapOf("visittype_label" to "visit", "axis_label" to "拜访 Riverside Mart", "distance" to "1.2", "visittime" to at(9, 30), "minutes" to "35",
                "customerid__customername" to "Riverside Mart", "visitcontent" to "Check in,Shelf check,"),
            mapOf("visittype_label" to "order", "axis_label" to "订单 Riverside Mart", "distance" to "0", "visittime" to at(10, 0)),
            mapOf("visittype_label" to "location", "axis_label" to "位置上报", "distance" to "3.4", "visittime" to at(11, 0), "visitaddress" to place("8 Hill St")),
            mapOf("visittype_label" to "report", "axis_label" to "日报", "distance" to "0", "visittime" to at(17, 50)),
        ).forEach { r -> tables.save("kx_timeline", JsonObject().apply { addProperty("userid", "A1001"); r.forEach { (k, v) -> addProperty(k, v) } }) }
    }
}
