package com.ixrenix.apaas.engine.message.ui

/** Told the number of unread messages of a screen whenever it changes. */
fun interface AppMsgListener {
    fun onUnreadCountChanged(unreadCount: Int)
}
