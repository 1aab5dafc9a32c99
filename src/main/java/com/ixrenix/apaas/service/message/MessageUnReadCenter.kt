package com.ixrenix.apaas.service.message

import com.ixrenix.apaas.service.message.db.MessageRepository
import com.ixrenix.apaas.service.message.model.MessageBean
import com.ixrenix.apaas.utils.Dispatcher

/**
 * Unread counts per message type of the logged-in user, and the observers (by tag) that are told
 * on the main thread when the count of one of their types changes.
 */
object MessageUnReadCenter {
    @Volatile
    internal var repository: MessageRepository? = null

    private val observers = LinkedHashMap<String, Pair<Array<String>, (UnreadObserveResult) -> Unit>>()

    fun getUnreadMsgCount(types: Array<String>): Int = repository?.let { r -> types.sumOf { r.unreadCount(it) } } ?: 0

    fun addObserver(tag: String, types: Array<String>, observer: (UnreadObserveResult) -> Unit) {
        synchronized(observers) { observers[tag] = Pair(types, observer) }
    }

    fun removeObserver(tags: Array<String>) {
        synchronized(observers) { tags.forEach { observers.remove(it) } }
    }

    fun removeAllObserver() {
        synchronized(observers) { observers.clear() }
    }

    fun clearUnreadMessage(types: Array<String>) {
        val r = repository ?: return
        types.forEach { r.setUnreadCount(it, 0) }
        notifyObservers(types.toSet())
    }

    /** Counts newly received messages as unread. */
    internal fun addUnread(messages: List<MessageBean>) {
        val r = repository ?: return
        val byType = messages.groupBy { it.msgtype ?: "" }
        byType.forEach { (type, list) -> r.setUnreadCount(type, r.unreadCount(type) + list.size) }
        if (byType.isNotEmpty()) notifyObservers(byType.keys)
    }

    private fun notifyObservers(changed: Set<String>) {
        val targets = synchronized(observers) { observers.values.filter { (types, _) -> types.any { it in changed } } }
        Dispatcher.mainIfNeed {
            targets.forEach { (types, observer) -> observer(UnreadObserveResult(getUnreadMsgCount(types))) }
        }
    }
}
