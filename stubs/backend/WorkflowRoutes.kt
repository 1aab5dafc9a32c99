/*
 * Backend stand-in, workflow area (see BackendServer.kt): approval flows of data/workflows.json.
 * An instance starts at the applicant's own task ("af_initiatetask") when the flow's apply logic
 * (a dy-biz logic of kind "flowapply") stores the business record; the submit logic (kind
 * "flowsubmit") moves it from task to task: applicant -> each node's approver (by position) ->
 * ended, or ended as rejected. The /api/teapi/workflow/flow/ calls list, detail and predict.
 *
 * Wire names (all lower case, "af_" for flow values, as the app's Gson models read them):
 *  apply/submit body: business fields (or {table: row}) plus af_processdefinekey,
 *    af_processinstancename (apply); af_processinstanceid, af_taskid, af_choice, af_comments,
 *    af_nexthandlers (optional member ids), af_rollbacknodekey, af_shareusers ([{id, name, pname}]) (submit).
 *    Choices of the approver (the holder of the pending task): "1" agree, "2" reject, "3" abort (ended, 已终止),
 *    "4" roll back to af_rollbacknodekey (the applicant's "af_initiatetask": 已退回), "7" transfer and "11" add sign
 *    (a pending task at the same node for the picked member), "13" a comment kept in the task's af_reviews;
 *    of the applicant on his running flow: "16" share, "17" hasten (recorded, a message sent, the flow stays),
 *    "5" withdraw (back at his initiate task, 已撤回); at his pending initiate task: "101" (or "1") submit,
 *    "3" abandon (ended, 已终止). The detail's af_choices are the viewer's (flow data "choices").
 *  reply: {table: [row], "__approvaldata": task}; a task (ApplyProcessInstance, ProcessDetail):
 *    af_taskid, af_taskkey, af_taskname, af_processinstanceid, af_processinstancename,
 *    af_processdefineid, af_processdefinekey, af_processdefinename, af_statusname, af_businesskey,
 *    af_hashandle, af_hasend, af_isjoinnode, af_choices, af_processtraces, af_taskuiconfig;
 *  lists: {af_itemcount, af_processitems: [ProcessItem]}; count: {todocount, reviewcount};
 *  preaddflow: {definekey, definename, instancenamerule, mobileui, uiconfig: {actions}};
 *  categories: [{af_categorycode, af_categoryname, af_parentcode, af_processitems: [{af_processkey, af_processname}]}];
 *  predictnextstepinfo (by af_processinstanceid or af_taskid): a node {af_nodekey, af_nodetype ("usertask",
 *    "endEvent"), af_pick ("0" none, "1" one person), af_nodecandidates: [person]}.
 */
package backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.concurrent.ConcurrentHashMap

class WorkflowRoutes(private val server: BackendServer) {

    private val data = server.area<DataRoutes>()
    private val messages = server.area<MessageRoutes>()
    private val auth = server.auth

    val flows: List<JsonObject> = server.readJson("workflows.json").asJsonArray.map { it.asJsonObject }

    class Trace(val taskId: String, val key: String, val name: String, val position: String, val account: String,
                var choice: String = "", var comments: String = "", var handled: Long = 0) {
        /** Comments left on the task (choice "13"): when, and the text. */
        val reviews = mutableListOf<Pair<Long, String>>()
    }

    class Instance(val id: String, val flow: JsonObject, val name: String, val applicant: Session, val businessKey: String) {
        val applicantPosition = applicant.positionId ?: ""
        val applicantAccount = applicant.account
        /** The applicant's member code for the position he applied with, as the app's user mbCode. */
        val applicantCode = applicant.position?.get("mbcode")?.asString ?: ""
        val created = System.currentTimeMillis()
        /** -1: the applicant's task; 0..: the index of the flow's node. */
        var node = -1
        var status = "草稿"
        var ended = false
        var endTime = 0L
        val traces = mutableListOf<Trace>()
        val current: Trace? get() = traces.lastOrNull()?.takeIf { it.handled == 0L }
    }

    val instances = ConcurrentHashMap<String, Instance>()

    init {
        data.kinds["flowapply"] = { logic, body, session -> apply(logic, body, session) }
        data.kinds["flowsubmit"] = { logic, body, session -> submit(logic, body, session) }
        data.kinds["flowmembers"] = { _, _, session ->
            session.account
            mapOf("af_membertree" to auth.users.flatMap { u -> positions(u).map { person(u, it) } })
        }

        server.post("api/teapi/workflow/flow/getflowcategorydetail") { call ->
            call.session
            flows.groupBy { it["categorycode"].asString }.map { (code, list) ->
                mapOf("af_categorycode" to code, "af_categoryname" to list[0]["categoryname"].asString, "af_parentcode" to "",
                    "af_itemcount" to list.size,
                    "af_processitems" to list.map {
                        mapOf("af_processkey" to it["definekey"].asString, "af_processname" to it["definename"].asString)
                    })
            }
        }
        server.post("api/teapi/workflow/flow/preaddflow") { call ->
            call.session
            val flow = flow(call.need("af_processdefinekey"))
            mapOf("definekey" to flow["definekey"].asString, "definename" to flow["definename"].asString,
                "instancenamerule" to flow["instancenamerule"].asString, "mobileui" to flow["mobileui"],
                "uiconfig" to mapOf("actions" to flow["actions"]))
        }
        server.post("api/teapi/workflow/flow/getmyprocesscount") { call ->
            val s = call.session
            mapOf("todocount" to list(s, 0).size, "reviewcount" to list(s, 3).size)
        }
        server.post("api/teapi/workflow/flow/getmyprocesslist") { call ->
            val s = call.session
            val type = call.str("af_querytype")?.toIntOrNull() ?: throw Refused(400, 400002, "缺少参数 af_querytype")
            val cond = call.bodyObject.getAsJsonObject("af_querycondition") ?: JsonObject()
            val text = cond["processinstancename"]?.asString.orEmpty()
            val found = list(s, type).filter { text.isEmpty() || it.name.contains(text) }
            val size = call.str("af_pagesize")?.toIntOrNull()?.coerceAtLeast(1) ?: 10
            val page = call.str("af_pageindex")?.toIntOrNull()?.coerceAtLeast(1) ?: 1
            mapOf("af_itemcount" to found.size,
                "af_processitems" to found.drop((page - 1) * size).take(size).map { item(it, s, type) })
        }
        server.post("api/teapi/workflow/flow/getflowstepdetail") { call ->
            val s = call.session
            val inst = instance(call.need("af_processinstanceid"))
            val taskId = call.str("af_taskid").orEmpty()
            val trace = inst.traces.firstOrNull { it.taskId == taskId } ?: inst.current ?: inst.traces.last()
            if (!canSee(inst, s)) throw Refused(403, 403301, "无权查看该流程")
            task(inst, trace, s)
        }
        server.post("api/teapi/workflow/flow/predictnextstepinfo") { call ->
            call.session
            // the app names the task (af_taskid) and its flow; the instance is the one holding that task
            val inst = call.str("af_processinstanceid")?.let { instance(it) }
                ?: instances.values.firstOrNull { i -> i.traces.any { it.taskId == call.str("af_taskid") } }
                ?: throw Refused(404, 404303, "任务不存在: ${call.str("af_taskid")}")
            val reject = call.str("af_choice") == "2"
            val next = if (reject) null else inst.flow.getAsJsonArray("nodes").getOrNull(inst.node + 1)?.asJsonObject
            nodeDescription(next)
        }
        server.post("api/teapi/workflow/flow/getfallbacknodelist") { call ->
            call.session
            val inst = instance(call.need("af_processinstanceid"))
            inst.traces.filter { it.handled != 0L }.distinctBy { it.key }
                .map { mapOf("af_nodekey" to it.key, "af_nodename" to it.name) }
        }
        server.post("api/teapi/workflow/flow/getfallbacknodedetail") { call ->
            call.session
            val inst = instance(call.need("af_processinstanceid"))
            val key = call.need("af_nodekey")
            val trace = inst.traces.lastOrNull { it.key == key && it.handled != 0L } ?: throw Refused(404, 404302, "节点不存在: $key")
            val user = auth.userByAccount(trace.account)!!
            mapOf("af_nodekey" to trace.key, "af_nodename" to trace.name, "af_mode" to "1", "af_turntype" to "",
                "af_jointnode" to "false", "af_nodetype" to "usertask", "af_typename" to "", "af_pick" to "1",
                "af_nodecandidates" to positions(user).filter { it["positionid"].asString == trace.position }.map { person(user, it) })
        }
        server.post("api/teapi/workflow/flow/batchDelete") { call ->
            val s = call.session
            val ids = call.need("ids").split(',').map { it.trim() }.filter { it.isNotEmpty() }
            ids.forEach { id ->
                val inst = instance(id)
                if (inst.applicantAccount != s.account || inst.node != -1 || inst.ended || inst.traces.size > 1)
                    throw Refused(403, 403302, "只能删除自己的草稿")
            }
            ids.forEach { instances.remove(it) }
            "ok"
        }
    }

    private fun flow(key: String) = flows.firstOrNull { it["definekey"].asString == key } ?: throw Refused(404, 404301, "流程不存在: $key")

    private fun instance(id: String) = instances[id] ?: throw Refused(404, 404303, "流程实例不存在: $id")

    private fun positions(user: JsonObject) = user.getAsJsonArray("positions").map { it.asJsonObject }

    private fun person(user: JsonObject, position: JsonObject) = mapOf(
        "af_memberid" to position["positionid"].asString, "af_membername" to user["userinfoname"].asString,
        "af_postname" to position["positionname"].asString, "af_postid" to position["positionid"].asString,
        "af_parentpostid" to "", "af_orgid" to position["orgcode"].asString, "af_orgname" to position["orgname"].asString,
        "af_parentorgid" to "", "af_phonenumber" to user["mobile"].asString,
        // a row of a member tree too: a member (no level) at the top (no parent)
        "id" to position["positionid"].asString, "parentid" to "", "level" to "")

    private fun holders(positionId: String) = auth.users.flatMap { u -> positions(u).filter { it["positionid"].asString == positionId }.map { u to it } }

    private fun nodeDescription(node: JsonObject?): Map<String, Any?> = if (node == null) {
        mapOf("af_nodekey" to "af_endevent", "af_nodename" to "结束", "af_nodetype" to "endEvent", "af_mode" to "1", "af_pick" to "0",
            "af_turntype" to "", "af_jointnode" to "false", "af_typename" to "", "af_nodecandidates" to emptyList<Any>())
    } else {
        mapOf("af_nodekey" to node["key"].asString, "af_nodename" to node["name"].asString, "af_nodetype" to "usertask",
            "af_mode" to "1", "af_pick" to "1", "af_turntype" to "", "af_jointnode" to "false", "af_typename" to "",
            "af_nodecandidates" to holders(node["positionid"].asString).map { (u, p) -> person(u, p) })
    }

    /** Flow values of a body: af_ keys of the body itself or of its "__approvaldata". */
    private fun flowValue(body: JsonElement, name: String): String? {
        val o = body as? JsonObject ?: return null
        val v = o[name] ?: o.getAsJsonObject("__approvaldata")?.get(name)
        return v?.takeIf { it.isJsonPrimitive }?.asString
    }

    /** The business row of a body: body[table], else the body less its af_ keys. */
    private fun businessRow(body: JsonElement, table: String): JsonObject? {
        val o = body as? JsonObject ?: return null
        (o[table] as? JsonObject)?.let { return it }
        val row = JsonObject()
        o.entrySet().filter { !it.key.startsWith("af_") && !it.key.startsWith("__") }.forEach { row.add(it.key, it.value) }
        return row.takeIf { it.size() > 0 }
    }

    @Synchronized
    private fun apply(logic: JsonObject, body: JsonElement, s: Session): Any {
        val flow = flow(flowValue(body, "af_processdefinekey") ?: flows.first { it["table"].asString == logic["table"].asString }["definekey"].asString)
        val table = flow["table"].asString
        val row = businessRow(body, table) ?: throw Refused(400, 400301, "没有提交数据")
        logic.getAsJsonArray("required")?.forEach { f ->
            if (row[f.asString]?.takeIf { it.isJsonPrimitive }?.asString.isNullOrEmpty()) throw Refused(400, 400002, "缺少参数 ${f.asString}")
        }
        val id = data.tables.newId()
        val name = flowValue(body, "af_processinstancename")?.takeIf { it.isNotEmpty() } ?: flow["definename"].asString
        val saved = data.tables.save(table, row) {
            addProperty("flowid", id)
            addProperty("status", "草稿")
            addProperty("creator", s.account)
            addProperty("positionid", s.positionId ?: "")
        }
        val inst = Instance(id, flow, name, s, saved["id"].asString)
        inst.traces.add(Trace(data.tables.newId(), "af_initiatetask", "发起", inst.applicantPosition, s.account))
        instances[id] = inst
        return mapOf(table to listOf(saved), "__approvaldata" to task(inst, inst.current!!, s))
    }

    @Synchronized
    private fun submit(logic: JsonObject, body: JsonElement, s: Session): Any {
        val inst = instance(flowValue(body, "af_processinstanceid") ?: throw Refused(400, 400002, "缺少参数 af_processinstanceid"))
        if (flowValue(body, "af_choice") == "13") {   // a comment: kept on its task, the flow stays where it is
            if (!canSee(inst, s)) throw Refused(403, 403301, "无权查看该流程")
            val trace = inst.traces.firstOrNull { it.taskId == flowValue(body, "af_taskid") } ?: throw Refused(404, 404304, "任务不存在")
            val text = flowValue(body, "af_comments")?.takeIf { it.isNotBlank() } ?: throw Refused(400, 400002, "缺少参数 af_comments")
            trace.reviews.add(server.now() to text)
            return mapOf("__approvaldata" to task(inst, trace, s))
        }
        val current = inst.current ?: throw Refused(409, 409301, "流程已结束")
        val choice = flowValue(body, "af_choice")?.takeIf { it.isNotEmpty() } ?: "1"
        val comments = flowValue(body, "af_comments").orEmpty()
        if (choice in listOf("5", "16", "17")) {   // the applicant's own actions on his running flow, kept as handled tasks of his
            if (inst.applicantAccount != s.account) throw Refused(403, 403304, "不是流程的申请人")
            if (current.key == "af_initiatetask") throw Refused(409, 409303, "流程不在审批中")
            val record = Trace(data.tables.newId(), "af_initiatetask", "发起", inst.applicantPosition, inst.applicantAccount, choice, comments, server.now())
            when (choice) {
                "5" -> {   // withdraw: the pending task is taken back to his initiate task
                    inst.traces.remove(current)
                    inst.traces.add(record)
                    inst.traces.add(Trace(data.tables.newId(), "af_initiatetask", "发起", inst.applicantPosition, inst.applicantAccount))
                    inst.node = -1
                    inst.status = "已撤回"
                    data.tables.save(inst.flow["table"].asString, JsonObject().apply { addProperty("id", inst.businessKey) }) { addProperty("status", inst.status) }
                }
                "16" -> {
                    inst.traces.add(inst.traces.size - 1, record)
                    val users = flowValue(body, "af_shareusers")?.let { server.gson.fromJson(it, JsonArray::class.java) }
                    val shared = users?.map { it.asJsonObject["id"].asString }.orEmpty().flatMap { holders(it) }
                    if (shared.isEmpty()) throw Refused(400, 400002, "缺少参数 af_shareusers")
                    shared.forEach { (u, _) -> messages.send(u["accountcode"].asString, "1001", inst.name, "分享", notice(inst)) }
                }
                else -> {
                    inst.traces.add(inst.traces.size - 1, record)
                    messages.send(current.account, "1001", inst.name, "催办: ${current.name}", notice(inst))
                }
            }
            return mapOf("__approvaldata" to task(inst, record, s))
        }
        if (flowValue(body, "af_taskid") != current.taskId) throw Refused(409, 409302, "任务已处理或不是当前任务")
        if (current.position != s.positionId) throw Refused(403, 403303, "不是当前任务的处理人")
        val table = inst.flow["table"].asString
        val row = businessRow(body, table)
        current.choice = choice
        current.comments = comments
        current.handled = server.now()
        val nodes = inst.flow.getAsJsonArray("nodes").map { it.asJsonObject }
        val picked = flowValue(body, "af_nexthandlers")?.split(',')?.map { it.trim() }?.filter { it.isNotEmpty() }.orEmpty()
        when {
            choice == "3" || choice == "2" && current.key != "af_initiatetask" -> end(inst, if (choice == "3") "已终止" else "已驳回")
            choice == "4" -> {   // roll back: a pending task again at the node named, the applicant's own or one of the flow's
                val key = flowValue(body, "af_rollbacknodekey")?.takeIf { it.isNotEmpty() } ?: throw Refused(400, 400002, "缺少参数 af_rollbacknodekey")
                inst.node = nodes.indexOfFirst { it["key"].asString == key }
                if (inst.node == -1 && key != "af_initiatetask") throw Refused(404, 404302, "节点不存在: $key")
                val node = nodes.getOrNull(inst.node)
                if (node == null) assign(inst, key, "发起", listOf(inst.applicantPosition), emptyList())
                else assign(inst, key, node["name"].asString, listOf(node["positionid"].asString), picked)
                inst.status = "已退回"
            }
            choice == "7" || choice == "11" -> assign(inst, current.key, current.name, picked, picked)   // transfer, add sign
            else -> {   // agree, submit
                val next = nodes.getOrNull(inst.node + 1)
                if (next == null) end(inst, "已通过")
                else {
                    inst.node++
                    inst.status = "审批中"
                    // the next handler: the one the applicant picked among the node's holders, else its first holder
                    assign(inst, next["key"].asString, next["name"].asString, listOf(next["positionid"].asString), picked)
                }
            }
        }
        val saved = data.tables.save(table, (row ?: JsonObject()).apply { addProperty("id", inst.businessKey) }) {
            addProperty("status", inst.status)
        }
        return mapOf(table to listOf(saved), "__approvaldata" to task(inst, current, s))
    }

    private fun end(inst: Instance, status: String) {
        inst.ended = true
        inst.endTime = server.now()
        inst.status = status
        messages.send(inst.applicantAccount, "1002", inst.name, inst.status, notice(inst))
    }

    /** A pending task at [key] for the first holder of [positions] among those [picked] (any, when none was picked); its holder is told. */
    private fun assign(inst: Instance, key: String, name: String, positions: List<String>, picked: List<String>) {
        val (user, position) = positions.flatMap { holders(it) }.firstOrNull { (_, p) -> picked.isEmpty() || p["positionid"].asString in picked }
            ?: throw Refused(400, 400304, "下一步处理人无效")
        inst.traces.add(Trace(data.tables.newId(), key, name, position["positionid"].asString, user["accountcode"].asString))
        messages.send(user["accountcode"].asString, "1001", inst.name, name, notice(inst))
    }

    /** 0 to do (a draft, at its initiator task, is its applicant's), 1 done by me (an applicant's submitted flows too), 2 applied by me, 3 copied to me (none: flows here copy nobody). */
    private fun list(s: Session, type: Int): List<Instance> = instances.values.sortedByDescending { it.created }.filter { inst ->
        when (type) {
            0 -> inst.current?.let { it.position == s.positionId } == true
            1 -> inst.traces.any { it.handled != 0L && it.position == s.positionId }
            2 -> inst.applicantAccount == s.account
            else -> false
        }
    }

    private fun canSee(inst: Instance, s: Session) =
        inst.applicantAccount == s.account || inst.traces.any { it.position == s.positionId }

    /** A row: the current task to do (type 0), else the user's own last task there. */
    private fun item(inst: Instance, s: Session, type: Int): Map<String, Any?> {
        val own = inst.traces.lastOrNull { it.position == s.positionId }
        val t = (if (type == 0) inst.current else own) ?: inst.current ?: own ?: inst.traces.last()
        val applicant = auth.userByAccount(inst.applicantAccount)!!
        // the lists' times in milliseconds, as their rows read them (the traces' handle times are shown as text)
        return mapOf("af_applytime" to "${inst.created}", "af_applyusercode" to inst.applicantCode,
            "af_applyusername" to applicant["userinfoname"].asString, "af_assigned" to t.account,
            "af_createtime" to "${inst.created}", "af_endtime" to if (inst.ended) "${inst.endTime}" else "",
            "af_operator" to t.account, "af_processdefineid" to inst.flow["definekey"].asString,
            "af_processdefinekey" to inst.flow["definekey"].asString, "af_processdefinename" to inst.flow["definename"].asString,
            "af_processinstanceid" to inst.id, "af_processinstancename" to inst.name, "af_statusname" to inst.status,
            "af_taskid" to t.taskId, "af_taskname" to t.name, "af_taskkey" to t.key,
            "af_taskstatus" to if (t.handled != 0L) "1" else "0",
            "af_taskownername" to (auth.userByAccount(t.account)?.get("userinfoname")?.asString ?: ""),
            "af_urge" to "0", "af_isfallback" to "0")
    }

    /** The choices [s] has: the approver's to the holder of the pending task, the applicant's on his running flow or at his own pending task, none on an ended flow. */
    private fun choices(inst: Instance, s: Session): JsonElement {
        val c = inst.current
        val set = when {
            c == null -> null
            c.key != "af_initiatetask" && c.position == s.positionId -> "approver"
            inst.applicantAccount != s.account -> null
            c.key == "af_initiatetask" -> "initiator"
            else -> "applicant"
        }
        return set?.let { inst.flow.getAsJsonObject("choices")[it] } ?: JsonArray()
    }

    private fun task(inst: Instance, t: Trace, s: Session): Map<String, Any?> = mapOf(
        "af_taskid" to t.taskId, "af_taskkey" to t.key, "af_taskname" to t.name,
        "af_processinstanceid" to inst.id, "af_processinstancename" to inst.name,
        "af_processdefineid" to inst.flow["definekey"].asString, "af_processdefinekey" to inst.flow["definekey"].asString,
        "af_processdefinename" to inst.flow["definename"].asString, "af_statusname" to inst.status,
        "af_businesskey" to inst.businessKey, "af_hashandle" to (t.handled != 0L), "af_hasend" to inst.ended,
        "af_isjoinnode" to false, "af_choices" to choices(inst, s),
        "af_taskuiconfig" to mapOf("mobileui" to inst.flow["mobileui"], "actions" to inst.flow["actions"]),
        "af_processtraces" to inst.traces.map { tr ->
            val u = auth.userByAccount(tr.account)
            val p = u?.let { positions(it).firstOrNull { p -> p["positionid"].asString == tr.position } }
            mapOf("af_actid" to tr.key, "af_actname" to tr.name, "af_acttype" to "usertask",
                "af_assignee" to (u?.get("userinfoname")?.asString ?: ""), "af_assigneecode" to tr.account,
                "af_comments" to tr.comments, "af_choice" to tr.choice,
                "af_choicename" to (inst.flow.getAsJsonObject("choices").entrySet().flatMap { it.value.asJsonArray }.map { it.asJsonObject }
                    .firstOrNull { it["af_choice"].asString == tr.choice }?.get("af_choicename")?.asString ?: ""),
                "af_handletime" to if (tr.handled != 0L) time(tr.handled) else "", "af_reviews" to tr.reviews.map { (t, m) -> mapOf("af_time" to time(t), "af_msg" to m) },
                "af_taskid" to tr.taskId, "af_group" to tr.key, "af_taskcategory" to "", "af_copysend" to "",
                "af_attachments" to JsonArray(), "af_postname" to (p?.get("positionname")?.asString ?: ""),
                "af_refpostname" to "", "af_orgname" to (p?.get("orgname")?.asString ?: ""),
                "af_phonenumber" to (u?.get("mobile")?.asString ?: ""))
        })

    private fun notice(inst: Instance) = server.gson.toJson(mapOf("af_processinstanceid" to inst.id,
        "af_taskid" to inst.traces.last().taskId, "af_taskkey" to inst.traces.last().key, "af_processdefineid" to inst.flow["definekey"].asString))

    private fun time(ms: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(ms))
}

private fun JsonArray.getOrNull(i: Int): JsonElement? = if (i in 0 until size()) get(i) else null
