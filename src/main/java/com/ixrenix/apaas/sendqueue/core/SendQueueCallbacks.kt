package com.ixrenix.apaas.sendqueue.core

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import com.ixrenix.apaas.sendqueue.ISendQueueModel
import com.ixrenix.apaas.sendqueue.SendQueueBean
import com.ixrenix.apaas.sendqueue.SendQueueBroadcastConstants

/** How ReSendQueueManager finds a task again and queues it anew. */
interface ResendQueueCallback {
    fun findSendQueueBeanByID(id: String): SendQueueBean
    fun addTask(bean: SendQueueBean)
}

/** Makes the model that sends a stored task; null when the task can not be sent. */
abstract class SendModelCreator {
    abstract fun create(bean: SendQueueBean): ISendQueueModel?

    fun convert(bean: SendQueueBean): ISendQueueModel? = create(bean)
}

/** Told when the device's connectivity changes. */
abstract class SendQueueNetChangeReceiver : BroadcastReceiver()

/** Listens for connectivity changes and tells the screens that the queue changed. */
class SendQueueObserver(context: Context, private val netReceiver: SendQueueNetChangeReceiver) {
    private val context: Context = context.applicationContext
    private var registered = false

    @Suppress("DEPRECATION")
    fun registerReceiver() {
        if (registered) return
        context.registerReceiver(netReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        registered = true
    }

    fun unRegister() {
        if (!registered) return
        context.unregisterReceiver(netReceiver)
        registered = false
    }

    fun refresh() {
        context.sendBroadcast(Intent(SendQueueBroadcastConstants.REFRESH_SENDQUEUE).setPackage(context.packageName))
    }
}
