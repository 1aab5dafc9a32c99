/*
 * Backend stand-in: the business tables the server keeps (see BackendServer.kt). Seeded from
 * data/tables.json; the dy-biz logics (data/models.json) read and write them, the offline-data
 * sync serves them, and what is submitted is kept here for later requests.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import java.util.concurrent.atomic.AtomicLong

class Tables(private val server: BackendServer) {

    /** A table: its offline object code (if the app syncs it), its columns and its rows by id. */
    class Table(val name: String, val objectCode: String?, val offlineModelName: String?, val columns: List<String>) {
        val rows = LinkedHashMap<String, JsonObject>()
        /** ids deleted, with the time they were deleted (sent to the app as platstatus "2"). */
        val deleted = LinkedHashMap<String, Long>()
    }

    val tables = LinkedHashMap<String, Table>()

    private var lastStamp = 0L

    init {
        server.readJson("tables.json").asJsonObject.entrySet().forEach { (name, def) ->
            val d = def.asJsonObject
            val t = Table(name, d["objectcode"]?.asString, d["offlinemodelname"]?.asString,
                listOf("id") + d.getAsJsonArray("columns").map { it.asString } + "updatetime")
            val seeded = nextStamp().toString()
            d.getAsJsonArray("rows")?.forEach { r ->
                val row = r.asJsonObject
                row.addProperty("updatetime", seeded)
                t.rows[row["id"].asString] = row
            }
            tables[name] = t
        }
    }

    fun table(name: String): Table = tables[name] ?: throw Refused(404, 404201, "数据表不存在: $name")

    @Synchronized
    fun query(name: String, filter: JsonObject): List<JsonObject> {
        val t = table(name)
        val conditions = filter.entrySet().filter { (k, v) -> k in t.columns && v.isJsonPrimitive && v.asString.isNotEmpty() }
        return t.rows.values.filter { row -> conditions.all { (k, v) -> row[k]?.takeIf { it.isJsonPrimitive }?.asString == v.asString } }
            .map { expand(it) }
    }

    /** A copy of a row whose text values have "${'$'}{baseUrl}" (in seed rows) replaced by this server's address. */
    private fun expand(row: JsonObject): JsonObject = JsonObject().apply {
        row.entrySet().forEach { (k, v) ->
            if (v.isJsonPrimitive && v.asJsonPrimitive.isString) addProperty(k, v.asString.replace("${'$'}{baseUrl}", server.baseUrl))
            else add(k, v.deepCopy())
        }
    }

    /** Inserts or updates one row (by "id"; a new id when it has none); returns the stored row. */
    @Synchronized
    fun save(name: String, row: JsonObject, stamp: JsonObject.() -> Unit = {}): JsonObject {
        val t = table(name)
        val id = row["id"]?.takeIf { it.isJsonPrimitive && it.asString.isNotEmpty() }?.asString ?: newId()
        val stored = t.rows[id]?.deepCopy() ?: JsonObject()
        row.entrySet().forEach { (k, v) -> stored.add(k, v) }
        stored.addProperty("id", id)
        stored.stamp()
        stored.addProperty("updatetime", nextStamp().toString())
        t.rows[id] = stored
        t.deleted.remove(id)
        return stored.deepCopy()
    }

    @Synchronized
    fun delete(name: String, id: String): Boolean {
        val t = table(name)
        if (t.rows.remove(id) == null) return false
        t.deleted[id] = nextStamp()
        return true
    }

    /** Rows (as the app's offline tables hold them: every value text) changed after since. */
    @Synchronized
    fun changedSince(t: Table, since: Long): JsonArray = JsonArray().apply {
        t.rows.values.filter { (it["updatetime"]?.asString?.toLongOrNull() ?: 0) > since }.map { expand(it) }.forEach { row ->
            add(JsonObject().apply {
                t.columns.forEach { c ->
                    val v = row[c]
                    addProperty(c, when {
                        v == null || v.isJsonNull -> ""
                        v.isJsonPrimitive -> v.asString
                        else -> v.toString()
                    })
                }
            })
        }
        t.deleted.filter { it.value > since }.keys.forEach { id ->
            add(JsonObject().apply { addProperty("id", id); addProperty("platstatus", "2") })
        }
    }

    /** Strictly increasing update stamps, so that "changed after" never misses a row. */
    @Synchronized
    fun lastStamp() = lastStamp

    @Synchronized
    fun nextStamp(): Long {
        lastStamp = maxOf(lastStamp + 1, server.now())
        return lastStamp
    }

    private val ids = AtomicLong(System.currentTimeMillis() * 1000)

    /** Record ids, unique on this server (handed out singly and in batches by generateid). */
    fun newId(): String = ids.incrementAndGet().toString()
}
