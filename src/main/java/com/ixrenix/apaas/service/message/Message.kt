package com.ixrenix.apaas.service.message

import android.content.Context
import com.ixrenix.apaas.service.message.db.MessageRepository
import com.ixrenix.apaas.service.message.model.MessageBean
import com.ixrenix.apaas.servicese.biztask.BizTaskGroup
import com.ixrenix.apaas.utils.Dispatcher

/**
 * The messages of one logged-in user: pulls new message tickets from the message server, keeps
 * them, counts them as unread and confirms them; callbacks run on the main thread.
 */
class Message(val userUniqueId: String) {
    val messageRepository = MessageRepository(userUniqueId)
    private val taskGroup = BizTaskGroup()

    init {
        MessageUnReadCenter.repository = messageRepository
    }

    fun refreshMessage(context: Context, callback: MessageCallback) {
        Dispatcher.thread {
            try {
                val beans = MessageAPIRequest.getMessageTicket(taskGroup).dataAsList().mapNotNull { toBean(it) }
                Dispatcher.main { callback.finish() }
                receive(beans)
                Dispatcher.main { callback.completion(null) }
            } catch (e: Exception) {
                Dispatcher.main { callback.completion(e) }
            }
        }
    }

    fun getMessageTicketById(context: Context, msgID: String, callback: MessageCallback) {
        Dispatcher.thread {
            try {
                toBean(MessageAPIRequest.getMessageTicketByID(taskGroup, msgID).dataAsMap())?.let {
                    messageRepository.save(listOf(it))
                }
                Dispatcher.main { callback.completion(null) }
            } catch (e: Exception) {
                Dispatcher.main { callback.completion(e) }
            }
        }
    }

    /** Stores new messages, counts them unread and confirms them up to the newest one. */
    private fun receive(beans: List<MessageBean>) {
        if (beans.isEmpty()) return
        messageRepository.save(beans)
        MessageUnReadCenter.addUnread(beans)
        val last = beans.maxOf { it.sendtime }.toString()
        MessageAPIRequest.confirmMessageTicket(taskGroup, last)
        messageRepository.saveLastGetTime(userUniqueId, last)
    }

    fun clearMessage() = messageRepository.clear()

    fun dispose() {
        taskGroup.cancelAll()
        if (MessageUnReadCenter.repository === messageRepository) MessageUnReadCenter.repository = null
        messageRepository.close()
    }

    private fun toBean(ticket: Any?): MessageBean? {
        val m = ticket as? Map<*, *> ?: return null
        val id = m["msgid"]?.toString() ?: return null
        return MessageBean(id, m["msgtype"]?.toString(), m["msgsubtype"]?.toString(), m["title"]?.toString(),
            m["content"]?.toString(), m["jsondata"]?.toString(), m["sendtime"]?.toString()?.toLongOrNull() ?: 0L, false)
    }
}
