package com.ixrenix.apaas.service.message

/** What an unread observer is told: the unread count of its message types. */
class UnreadObserveResult(val count: Int) {
    val hasUnread: Boolean
        get() = count > 0
}
