/*
 * Backend stand-in, message area (see BackendServer.kt): the message tickets the app pulls
 * (getMsgTicket), confirms up to a time (confirmMsgTicket) and fetches one by one
 * (getMsgTicketById1). Tickets are kept per account; other areas post them with send() (the
 * workflow area: a task to handle, "1001"; a flow ended, "1002"); data/messages.json seeds some.
 * A ticket (the fields of the app's MessageBean): {msgid, msgtype, msgsubtype, title, content,
 * jsondata, sendtime (ms), receiver}.
 */
package backend

import com.google.gson.JsonObject
import java.util.concurrent.CopyOnWriteArrayList

class MessageRoutes(private val server: BackendServer) {

    private class Ticket(val json: JsonObject, val receiver: String, val sent: Long) {
        @Volatile var confirmed = false
    }

    private val tickets = CopyOnWriteArrayList<Ticket>()
    private var lastId = 0L

    init {
        server.readJson("messages.json").asJsonArray.forEach {
            val m = it.asJsonObject
            send(m["receiver"].asString, m["msgtype"].asString, m["title"].asString, m["content"].asString, m["jsondata"]?.toString() ?: "{}")
        }
        server.post("api/teapi/message/mo/getMsgTicket") { call ->
            val s = call.session
            tickets.filter { it.receiver == s.account && !it.confirmed }.map { it.json }
        }
        server.post("api/teapi/message/mo/confirmMsgTicket") { call ->
            val s = call.session
            val until = call.need("lastgettime").toLongOrNull() ?: throw Refused(400, 400601, "lastgettime无效")
            tickets.filter { it.receiver == s.account && it.sent <= until }.forEach { it.confirmed = true }
            true
        }
        server.post("api/teapi/message/mo/getMsgTicketById1") { call ->
            val s = call.session
            val id = call.need("msgid")
            tickets.firstOrNull { it.receiver == s.account && it.json["msgid"].asString == id }?.json
                ?: throw Refused(404, 404601, "消息不存在: $id")
        }
    }

    /** Posts a message to an account. */
    @Synchronized
    fun send(account: String, type: String, title: String, content: String, jsonData: String) {
        val now = server.now()
        lastId = maxOf(lastId + 1, now)
        tickets.add(Ticket(JsonObject().apply {
            addProperty("msgid", lastId.toString())
            addProperty("msgtype", type)
            addProperty("msgsubtype", "")
            addProperty("title", title)
            addProperty("content", content)
            addProperty("jsondata", jsonData)
            addProperty("sendtime", now)
            addProperty("receiver", account)
        }, account, now))
    }
}
