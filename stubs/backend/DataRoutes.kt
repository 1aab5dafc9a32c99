/*
 * Backend stand-in, data area (see BackendServer.kt): the dy-biz model logics (single and
 * "allin" package submits), the open-API event calls, offline-data sync (table list, table data,
 * record ids), reports (data/reports.json) and location packages. Logics are declared in data/models.json: each names
 * its kind (query / save / delete, or one another area adds to `kinds`) and its table.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.util.concurrent.ConcurrentHashMap

class DataRoutes(private val server: BackendServer) {

    val tables = Tables(server)

    /** The model logics of data/models.json (modelcode, modellogiccode, modellogicname, kind, table, confjson). */
    val logics: List<JsonObject> = server.readJson("models.json").asJsonArray.map { it.asJsonObject }

    /** What a logic of each kind does: (logic, request body, caller's session) -> resp_data. */
    val kinds = ConcurrentHashMap<String, (JsonObject, JsonElement, Session) -> Any?>()

    /** Open-API events published by the app, by dynamic id: {name, input, status, result or message}. */
    val events = ConcurrentHashMap<String, JsonObject>()

    /** The open-API interfaces an event can name ("/<interface id>"): (input, caller's session) -> result. */
    val interfaces = ConcurrentHashMap<String, (JsonObject, Session) -> Any?>()

    /** The cashier's payment orders, by order number: {orderno, amount, channel, status (PAYING, SUCCESS), paycode}. */
    val payments = ConcurrentHashMap<String, JsonObject>()

    /** Location packages submitted, in order. */
    val locationPackages = mutableListOf<JsonElement>()

    init {
        kinds["query"] = { logic, body, _ ->
            val table = logic["table"].asString
            val filter = part(body, table).firstOrNull() ?: JsonObject()
            // a search ("querytext", non-empty) keeps the rows where one of the "queryproperties" columns (comma-separated) contains it
            val text = filter["querytext"]?.asString.orEmpty()
            val rows = tables.query(table, filter).filter { row -> text.isEmpty() ||
                filter["queryproperties"]?.asString.orEmpty().split(",").any { row[it.trim()]?.takeIf { v -> v.isJsonPrimitive }?.asString?.contains(text) == true } }
            // paged when the request says so: "__paging": {"__pageindex" (from 0), "__pagesize"}, echoed as the app sends them (text)
            val paging = (body as? JsonObject)?.getAsJsonObject("__paging")
            if (paging == null) mapOf(table to rows) else {
                val index = paging["__pageindex"]?.asString?.toIntOrNull()?.coerceAtLeast(0) ?: 0
                val size = paging["__pagesize"]?.asString?.toIntOrNull()?.coerceAtLeast(1) ?: 20
                mapOf(table to rows.drop(index * size).take(size),
                    "__paging" to mapOf("__pageindex" to index.toString(), "__pagesize" to size.toString(), "__itemcount" to rows.size))
            }
        }
        kinds["save"] = { logic, body, session ->
            val table = logic["table"].asString
            val rows = part(body, table)
            if (rows.isEmpty()) throw Refused(400, 400301, "没有提交数据")
            rows.forEach { row -> required(logic, row) }
            mapOf(table to rows.map { row ->
                // a logic with a "key" column updates the row holding the same key, not a new one
                logic["key"]?.asString?.let { k -> tables.query(table, JsonObject().apply { add(k, row[k]) }).firstOrNull()?.let { row.add("id", it["id"]) } }
                tables.save(table, row) {
                    if (!has("creator")) addProperty("creator", session.account)
                    if (!has("positionid")) addProperty("positionid", session.positionId ?: "")
                }
            })
        }
        kinds["delete"] = { logic, body, _ ->
            val table = logic["table"].asString
            mapOf(table to part(body, table).map { row ->
                val id = row["id"]?.asString ?: throw Refused(400, 400002, "缺少参数 id")
                if (!tables.delete(table, id)) throw Refused(404, 404202, "记录不存在: $id")
                mapOf("id" to id)
            })
        }

        // a visit step done or skipped: the light-form collect (or skip parameters) is kept, and the
        // step's work record (from "__visitworkparams") is written for the offline sync
        kinds["visitstep"] = { logic, body, session ->
            val row = part(body, logic["table"].asString).firstOrNull() ?: throw Refused(400, 400301, "没有提交数据")
            required(logic, row)
            val step = (body as JsonObject).getAsJsonObject("__visitworkparams") ?: throw Refused(400, 400002, "缺少参数 __visitworkparams")
            val kept = if (tables.tables.containsKey(logic["table"].asString)) tables.save(logic["table"].asString, row) else row
            val now = server.now().toString()
            val record = tables.save("kx_visit_workrecord", JsonObject().apply {
                addProperty("recorddate", now)
                addProperty("userid", session.position?.get("mbcode")?.asString ?: "")
                addProperty("customerid", row["customerid"].asString)
                addProperty("visittime", now)
                addProperty("visitcontent", row["skipreason"]?.asString ?: "")
                addProperty("customertype", row["customertype"]?.asString ?: "")
                listOf("workid", "stepid", "casecode").forEach { add(it, step[it]) }
                addProperty("visitstatus", logic["visitstatus"].asString)
            }) { addProperty("recordid", this["id"].asString) }
            mapOf(logic["table"].asString to listOf(kept), "kx_visit_workrecord" to listOf(record))
        }

        server.post("api/teapi/dy-biz/{model}/{logic}") { call ->
            run(call.pathParams["model"]!!, call.pathParams["logic"]!!, call.body, call.session)
        }
        server.post("api/teapi/dy-biz-allin") { call ->
            val session = call.session
            val items = call.body as? JsonArray ?: throw Refused(400, 400302, "请求数据应为数组")
            // checked as a whole before anything is kept, so a package is stored entirely or not at all
            val steps = items.map { it.asJsonObject }.map { item ->
                val model = item["modelcode"]?.asString ?: throw Refused(400, 400002, "缺少参数 modelcode")
                val logicCode = (item["modellogiccode"] ?: item["logiccode"])?.asString
                    ?: throw Refused(400, 400002, "缺少参数 logiccode")
                val body = item["data"] ?: item["body"] ?: item["bizdata"] ?: JsonObject()
                logic(model, logicCode).also { l -> if (l["kind"].asString == "save") part(body, l["table"].asString).forEach { required(l, it) } }
                Triple(model, logicCode, body)
            }
            steps.map { (model, logicCode, body) -> run(model, logicCode, body, session) }
        }
        server.post("api/openapi/getEventResult") { call ->
            call.session
            val event = events[call.need("dynamicid")] ?: throw Refused(404, 404203, "事件不存在")
            Reply(json = JsonObject().apply {
                addProperty("code", 200)
                addProperty("msg", "")
                add("data", event)
            })
        }
        // an event runs the interface it names; its answer (or refusal) is kept as the event's result
        server.post("api/openapi/**") { call ->
            val session = call.session
            val id = tables.newId()
            val name = "/" + call.pathParams["**"]
            val outcome = runCatching {
                val run = interfaces[name] ?: throw Refused(404, 404208, "接口不存在: $name")
                run(call.body as? JsonObject ?: JsonObject(), session)
            }
            events[id] = JsonObject().apply {
                addProperty("dynamicid", id)
                addProperty("name", name)
                add("input", call.body)
                addProperty("status", if (outcome.isSuccess) "SUCCEEDED" else "FAILED")
                outcome.onSuccess { add("result", server.gson.toJsonTree(it)) }.onFailure { addProperty("message", it.message) }
            }
            Reply(json = JsonObject().apply {
                addProperty("code", 200)
                addProperty("msg", "")
                add("data", JsonObject().apply { addProperty("dynamicid", id) })
            })
        }
        cashier()

        server.get("api/teapi/offline/getlist") { call ->
            call.session
            tables.tables.values.filter { it.objectCode != null }.map {
                mapOf("objectcode" to it.objectCode, "offlinemodelname" to it.offlineModelName, "tablename" to it.name)
            }
        }
        server.post("api/teapi/offline/getdata") { call ->
            call.session
            val wanted = call.body as? JsonArray ?: throw Refused(400, 400302, "请求数据应为数组")
            wanted.map { it.asJsonObject }.map { param ->
                val code = param["objectcode"]?.asString
                val t = tables.tables.values.firstOrNull { it.objectCode != null && it.objectCode == code }
                    ?: throw Refused(404, 404204, "离线对象不存在: $code")
                val since = param["lasttimestamp"]?.asString?.toLongOrNull() ?: 0
                // columns before records: the app's streaming parser makes the table from them first
                JsonObject().apply {
                    addProperty("objectcode", code)
                    addProperty("tablename", t.name)
                    addProperty("servertimestamp", tables.lastStamp().toString())
                    addProperty("rebuild", if (since == 0L) "1" else "0")
                    add("columns", JsonArray().apply {
                        t.columns.forEach { c ->
                            add(JsonObject().apply {
                                addProperty("name", c)
                                addProperty("typescript", if (c == "id") "text primary key" else "text")
                            })
                        }
                    })
                    add("records", tables.changedSince(t, since))
                }
            }
        }
        server.get("api/teapi/offline/generateid") { call ->
            call.session
            val n = call.query["num"]?.toIntOrNull()?.takeIf { it in 1..10000 } ?: throw Refused(400, 400303, "num无效")
            List(n) { tables.newId() }
        }
        server.post("api/teapi/report/biengine/report") { call ->
            call.session
            val report = report(call.need("reportcode"))
            // slices: the report's filter conditions, [{name, value}], applied as equality filters
            val filter = JsonObject()
            call.bodyObject.getAsJsonArray("slices")?.filterIsInstance<JsonObject>()?.forEach { slice ->
                val name = (slice["name"] ?: slice["code"])?.asString
                val value = slice["value"]
                if (name != null && value != null && value.isJsonPrimitive) filter.add(name, value)
            }
            val rows = tables.query(report["table"].asString, filter)
            val dims = report.getAsJsonArray("dimensions").map { it.asString }
            val measure = report["measure"].asString
            // sums the measure per dimension value, in order of first appearance
            val sums = LinkedHashMap<List<String>, Double>()
            rows.forEach { r ->
                val key = dims.map { r[it]?.asString ?: "" }
                sums[key] = (sums[key] ?: 0.0) + (r[measure]?.asString?.toDoubleOrNull() ?: 0.0)
            }
            val widget = report["widgettype"]?.asString ?: "grid"
            // a grid as the report control reads it: column protocols, then rows of display texts;
            // a chart (Chart.html): its category axis (the dimension) and value axis (the measure)
            val protocols = if (widget == "grid") mapOf("columns" to (dims + measure).map { c ->
                mapOf("head" to mapOf("title" to c, "field" to c, "type" to "text"), "datapatchs" to c)
            }) else mapOf("header" to report["title"].asString,
                "xAxis" to listOf(mapOf("type" to "category", "name" to dims[0], "field" to dims[0])),
                "yAxis" to listOf(mapOf("type" to "value", "name" to measure, "field" to measure)))
            mapOf("widgettype" to widget, "reportcode" to report["reportcode"].asString, "title" to report["title"].asString,
                "protocols" to protocols,
                "datas" to sums.map { (k, v) -> dims.zip(k).toMap() + (measure to v.toBigDecimal().stripTrailingZeros().toPlainString()) })
        }
        server.post("api/teapi/report/biengine/report/initparam") { call ->
            call.session
            val code = call.need("paramcode")
            val report = reports().firstOrNull { it["paramcode"]?.asString == code } ?: throw Refused(404, 404205, "报表参数不存在")
            // the choices of the report's condition, as a condition control reads them: [{key, text}]
            val param = report.getAsJsonArray("params").first().asJsonObject
            tables.query(param["source"].asString, JsonObject()).map { mapOf("key" to it["id"].asString, "text" to it[param["textfield"].asString].asString) }
        }
        server.post("api/teapi/gis/submitLocationPackage") { call ->
            call.session
            if (call.body.isJsonNull) throw Refused(400, 400301, "没有提交数据")
            synchronized(locationPackages) { locationPackages.add(call.body) }
            true
        }
    }

    fun logic(model: String, logicCode: String): JsonObject =
        logics.firstOrNull { it["modelcode"].asString == model && it["modellogiccode"].asString == logicCode }
            ?: throw Refused(404, 404206, "业务逻辑不存在: $model/$logicCode")

    fun run(model: String, logicCode: String, body: JsonElement, session: Session): Any? {
        val logic = logic(model, logicCode)
        val kind = kinds[logic["kind"].asString] ?: throw Refused(500, 500301, "逻辑类型未实现: ${logic["kind"].asString}")
        return kind(logic, body, session)
    }

    /** The reports of data/reports.json: reportcode, title, widgettype (grid unless given), table, dimensions, measure, paramcode, params. */
    val reports: List<JsonObject> = server.readJson("reports.json").asJsonArray.map { it.asJsonObject }

    private fun reports() = reports

    private fun report(code: String) = reports().firstOrNull { it["reportcode"].asString == code }
        ?: throw Refused(404, 404207, "报表不存在: $code")

    /** The rows a body carries for a table: body[table] (object or array), else the body itself. */
    fun part(body: JsonElement, table: String): List<JsonObject> {
        val value = (body as? JsonObject)?.get(table) ?: body
        return when {
            value is JsonObject -> listOf(value)
            value is JsonArray -> value.filterIsInstance<JsonObject>()
            else -> emptyList()
        }
    }

    private fun required(logic: JsonObject, row: JsonObject) {
        logic.getAsJsonArray("required")?.map { it.asString }?.forEach { f ->
            val v = row[f]
            if (v == null || v.isJsonNull || (v.isJsonPrimitive && v.asString.isEmpty())) throw Refused(400, 400002, "缺少参数 $f")
        }
    }

    /**
     * The cashier's payment interfaces (the fixed interface ids of the receipt action's "qufuba"
     * service): a payment QR code for an amount and a channel, which the customer's wallet pays by
     * opening its address; a payment with the customer's pay code; and an order's status.
     */
    private fun cashier() {
        val channels = listOf("WEIXIN", "ALIPAY", "UNIONPAY", "QQ", "JD")
        fun order(input: JsonObject): JsonObject {
            val amount = input["amount"]?.asString?.toBigDecimalOrNull()?.takeIf { it.signum() > 0 } ?: throw Refused(400, 400304, "金额无效")
            val channel = input["channel"]?.asString?.takeIf { it in channels } ?: throw Refused(400, 400305, "支付渠道无效")
            return JsonObject().apply {
                addProperty("orderno", tables.newId())
                addProperty("amount", amount.toPlainString())
                addProperty("channel", channel)
                addProperty("status", "PAYING")
            }.also { payments[it["orderno"].asString] = it }
        }
        interfaces["/1120878392602923095"] = { input, _ ->
            val o = order(input)
            mapOf("orderno" to o["orderno"].asString, "status" to "PAYING", "qrcode" to "${server.baseUrl}/api/openapi/pay/${o["orderno"].asString}")
        }
        interfaces["/1120878392602923097"] = { input, _ ->
            val code = input["paycode"]?.asString?.takeIf { it.isNotBlank() } ?: throw Refused(400, 400002, "缺少参数 paycode")
            val o = order(input).apply { addProperty("paycode", code); addProperty("status", "SUCCESS") }
            mapOf("orderno" to o["orderno"].asString, "status" to "SUCCESS")
        }
        interfaces["/1120878392602923093"] = { input, _ ->
            val o = payments[input["orderno"]?.asString ?: ""] ?: throw Refused(404, 404209, "订单不存在")
            mapOf("orderno" to o["orderno"].asString, "status" to o["status"].asString)
        }
        // the customer's wallet, having read the QR code, pays the order
        server.get("api/openapi/pay/{orderno}") { call ->
            val o = payments[call.pathParams["orderno"]] ?: throw Refused(404, 404209, "订单不存在")
            o.addProperty("status", "SUCCESS")
            Reply(bytes = "paid".toByteArray(), mime = "text/plain; charset=utf-8")
        }
    }
}
