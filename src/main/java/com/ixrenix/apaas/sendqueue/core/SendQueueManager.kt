/*
 * Runs one background worker that takes send tasks off a blocking queue, records each task's
 * status in the repository and refreshes the observer after each change. start() goes ahead only
 * when the network is available and no worker is running, and it reloads tasks from the repository
 * before the worker begins. Models that are sending are tracked so that stop() can cancel them. A
 * result other than success or cancel passes the task id to the resend manager, whose callback
 * comes back through resendTask. The network-change receiver calls start() again once connectivity
 * returns.
 */
package com.ixrenix.apaas.sendqueue.core

import android.content.Context
import android.content.Intent

import com.ixrenix.apaas.sendqueue.CommonUtil
import com.ixrenix.apaas.sendqueue.ISendQueueModel
import com.ixrenix.apaas.sendqueue.SendMessageResult
import com.ixrenix.apaas.sendqueue.SendQueueBean
import com.ixrenix.apaas.sendqueue.SendQueueRepository

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.LinkedBlockingQueue

class SendQueueManager(context: Context, dbName: String, val creator: SendModelCreator) {

    /**
     * Internal so the extension functions can add tasks to it; take() blocks the worker while it
     * is empty.
     */
    internal val queue = LinkedBlockingQueue<SendQueueBean>()

    /**
     * Holds the models whose sendMessage() is running, so stop() can cancel them.
     */
    private val sendingQueue = ConcurrentLinkedQueue<ISendQueueModel>()

    val context: Context = context.applicationContext

    private var sendingThread: Thread? = null

    val observer = SendQueueObserver(context, SendQueueNetChangeReceiverImp())

    val repository = SendQueueRepository(context, dbName)

    val reSendQueueManager = ReSendQueueManager(context, ResendQueueCallbackImp())

    /**
     * Volatile because the worker loop reads it without the lock, while start() and stop() write
     * it under the lock.
     */
    @Volatile
    private var running = false

    fun resume() {
        observer.registerReceiver()
        start()
    }

    private fun suspend() {
        stop()
        observer.unRegister()
    }

    fun dispose() {
        suspend()
        repository.close()
    }

    @Synchronized
    internal fun start() {
        // When offline, start() just returns; the network receiver calls start() again later.
        if (!CommonUtil.isNetworkAvailable(context)) return
        if (running) return
        running = true
        // Clears the in-memory queue and refills it from the repository before the worker exists,
        // so tasks stored while stopped are picked up.
        initQueueData()
        // Takes queued tasks one by one until stop() clears the running flag
        val thread = Thread {
            while (running) {
                try {
                    // Blocks until a task arrives; the interrupt from stop() throws here and is
                    // caught below, and the loop then exits because running is already false.
                    val bean = queue.take()
                    runTask(bean)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        sendingThread = thread
        thread.start()
    }

    private fun initQueueData() {
        queue.clear()
        queue.addAll(repository.initSendQueueData())
        observer.refresh()
    }

    private fun runTask(bean: SendQueueBean) {
        val id = bean.queueid
        var myModel: ISendQueueModel? = null
        try {
            myModel = creator.convert(bean)
            // A bean that cannot be converted is marked Failed and is not resent.
            if (myModel == null) {
                changeStatus(id, ISendQueueModel.Status.Failed)
                return
            }
            sendingQueue.add(myModel)
            changeStatus(id, ISendQueueModel.Status.Sending)
            observer.refresh()
            val result: SendMessageResult = myModel.sendMessage()

            // TRUE gives Success and CANCEL gives Failed with no retry; any other result gives
            // Failed and is queued for resend.
            when (result) {
                SendMessageResult.TRUE -> {
                    changeStatus(id, ISendQueueModel.Status.Success)
                }
                SendMessageResult.CANCEL -> {
                    changeStatus(id, ISendQueueModel.Status.Failed)
                }
                else -> {
                    changeStatus(id, ISendQueueModel.Status.Failed)
                    reSendQueueManager.addToResendQueue(id)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            changeStatus(id, ISendQueueModel.Status.Failed)
            observer.refresh()
        } finally {
            // The finally block also runs on the early return, so the model never stays in
            // sendingQueue.
            myModel?.let { sendingQueue.remove(it) }
            observer.refresh()
        }
    }

    @Synchronized
    internal fun stop() {
        // Clearing the flag first means the interrupted worker leaves its loop instead of taking
        // another task.
        running = false
        queue.clear()
        sendingQueue.forEach { it.cancel() }
        sendingQueue.clear()
        reSendQueueManager.stop()
        sendingThread?.interrupt()
        sendingThread = null
        observer.refresh()
    }

    private fun changeStatus(queueID: String, status: ISendQueueModel.Status): Boolean {
        when (status) {
            ISendQueueModel.Status.Sending -> repository.changeToSending(queueID)
            ISendQueueModel.Status.Waiting -> repository.changeToWaiting(queueID)
            ISendQueueModel.Status.Failed -> repository.changeToFailed(queueID)
            ISendQueueModel.Status.Success -> repository.changeToSuccess(queueID)
        }
        return true
    }

    private inner class ResendQueueCallbackImp : ResendQueueCallback {
        override fun findSendQueueBeanByID(id: String): SendQueueBean {
            return repository.findById(id)
        }

        override fun addTask(bean: SendQueueBean) {
            resendTask(bean, false)
        }
    }

    private inner class SendQueueNetChangeReceiverImp : SendQueueNetChangeReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            if (CommonUtil.isNetworkAvailable(this@SendQueueManager.context)) start()
        }
    }
}
