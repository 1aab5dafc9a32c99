/*
 * Backend stand-in: what the main screens read (see BackendServer.kt). The contacts and the
 * organisation tree (offline tables pl_contact and pl_contactorg) and the coming working days'
 * sign-in and sign-off times (kx_sign_remind, for the clock-in/out reminders) go into the
 * offline-data sync of DataRoutes. The track (Falcon) settings of an account are on when its
 * enterprise's setting ui.mobile.startfalconservice is. The member picker's logics answer from the
 * same organisations and contacts. The QR-code login and server time are answered by LoginRoutes.
 */
package backend

import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class MainScreenRoutes(server: BackendServer) {

    init {
        val tables = server.area<DataRoutes>().tables
        fun add(name: String, objectCode: String, columns: List<String>, rows: List<Map<String, String>>) {
            val t = Tables.Table(name, objectCode, name, listOf("id") + columns + "updatetime")
            tables.tables[name] = t
            rows.forEach { r -> tables.save(name, JsonObject().apply { r.forEach { (k, v) -> addProperty(k, v) } }) }
        }
        add("pl_contactorg", "OBJ2001", listOf("orgstructid", "parentorgstructid", "orgname", "fullname", "level", "seq"), listOf(
            mapOf("id" to "O1", "orgstructid" to "O1", "parentorgstructid" to "", "orgname" to "Demo Co.", "fullname" to "Demo Co.", "level" to "1", "seq" to "1"),
            mapOf("id" to "O2", "orgstructid" to "O2", "parentorgstructid" to "O1", "orgname" to "Sales", "fullname" to "Demo Co./Sales", "level" to "2", "seq" to "1"),
        ))
        add("pl_contact", "OBJ2002", listOf("userinfoid", "userinfoname", "phonenumber", "jobnumber", "email", "pinyin", "sex", "photo",
            "entrydate", "shortnumber", "idnumber", "positionname", "qqnumber", "wechatnumber", "telphone", "address", "birthdate", "orgstructid"), listOf(
            mapOf("id" to "U1001", "userinfoid" to "U1001", "userinfoname" to "Demo User", "phonenumber" to "13800000001", "email" to "demo@demo.example",
                "pinyin" to "demo", "positionname" to "Sales rep", "shortnumber" to "601", "telphone" to "01000000001", "orgstructid" to "O2"),
            mapOf("id" to "U1002", "userinfoid" to "U1002", "userinfoname" to "Manager", "phonenumber" to "13800000002", "email" to "manager@demo.example",
                "pinyin" to "manager", "positionname" to "Sales manager", "orgstructid" to "O2"),
        ))
        // the member picker's logics (data/models.json): the organisation tree, and members (contacts) by id, or
        // those of an organisation whose name or pinyin holds the search key
        val data = server.area<DataRoutes>()
        data.kinds["orgtree"] = { _, _, _ -> mapOf("pl_orgstruct" to tables.query("pl_contactorg", JsonObject())) }
        data.kinds["members"] = { _, body, _ ->
            val orgs = tables.query("pl_contactorg", JsonObject()).associateBy { it["orgstructid"].asString }
            val contacts = tables.query("pl_contact", JsonObject())
            mapOf("member" to data.part(body, "member").flatMap { w ->
                fun s(k: String) = w[k]?.takeIf { it.isJsonPrimitive }?.asString.orEmpty()
                contacts.filter { c ->
                    if (w.has("memberid")) c["userinfoid"].asString == s("memberid")
                    else (s("orgstructid").isEmpty() || c["orgstructid"].asString == s("orgstructid")) &&
                        listOf("userinfoname", "pinyin").any { c[it]?.asString.orEmpty().contains(s("searchkey"), true) }
                }
            }.distinct().map { c ->
                val org = orgs[c["orgstructid"].asString]
                mapOf("memberid" to c["userinfoid"].asString, "userinfoname" to c["userinfoname"].asString,
                    "orgstructid" to c["orgstructid"].asString, "orgstructname" to org?.get("orgname")?.asString,
                    "fullname" to org?.get("fullname")?.asString, "positionname" to c["positionname"]?.asString,
                    "phonenumber" to c["phonenumber"]?.asString, "jobnumber" to c["jobnumber"]?.asString, "sex" to c["sex"]?.asString)
            })
        }
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        fun day(plus: Int, hour: Int) = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_MONTH, plus); set(Calendar.HOUR_OF_DAY, hour); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0)
        }.time.let { format.format(it) }
        add("kx_sign_remind", "OBJ2003", listOf("signdatetime", "signoffdatetime"), (1..2).map {
            mapOf("id" to "${100 + it * 2}", "signdatetime" to day(it, 9), "signoffdatetime" to day(it, 18))
        })
        server.get("ly/api/getTrace") { call ->
            val falcon = server.auth.tenant(call.session.tenantCode)?.getAsJsonObject("settings")?.getAsJsonObject("ui")
                ?.getAsJsonObject("mobile")?.get("startfalconservice")?.asBoolean == true
            val terminal = ((call.str("mbcode")?.takeIf { it.isNotEmpty() } ?: call.session.account).hashCode().toLong() and 0xffffffL).toString()
            mapOf("code" to "200", "data" to mapOf("state" to if (falcon) "1" else "0", "service" to "1", "trace" to "1", "terminal" to terminal))
        }
    }
}
