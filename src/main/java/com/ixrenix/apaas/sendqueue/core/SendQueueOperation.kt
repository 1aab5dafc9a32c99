/*
 * Extension functions that form the task API on top of SendQueueManager. When adding or resending,
 * they write the repository first and only then touch the in-memory queue, start the worker and
 * refresh the observer.
 */
package com.ixrenix.apaas.sendqueue.core

import com.ixrenix.apaas.sendqueue.ISendQueueModel
import com.ixrenix.apaas.sendqueue.SendQueueBean

fun SendQueueManager.addTask(bean: SendQueueBean): Boolean {
    // Uses the current time as the priority, so later tasks get larger values.
    bean.priority = System.currentTimeMillis()
    bean.status = ISendQueueModel.Status.Waiting.code

    val save = repository.save(bean)
    // If the save fails, the task is not queued and false is returned.
    if (save) {
        queue.add(bean)
        start()
        observer.refresh()
    }
    return save
}

/**
 * 删除队列任务，不管状态如何
 */
fun SendQueueManager.deleteTask(bean: SendQueueBean) {
    // Only copies still waiting in the queue are removed; a model that is already sending is not
    // cancelled here.
    queue.removeAll { it.queueid == bean.queueid }
    repository.deleteOneSendQueue(bean.queueid)
    reSendQueueManager.clear(bean.queueid)
    observer.refresh()
}

/**
 * 重新发送任务
 */
fun SendQueueManager.resendTask(bean: SendQueueBean, manualOperate: Boolean) {
    val changed = repository.changeToWaiting(bean.queueid)
    if (changed) {
        // A manual resend drops any pending automatic retry; the resend manager's own callback
        // passes false.
        if (manualOperate) reSendQueueManager.clear(bean.queueid)
        queue.add(bean)
        start()
        observer.refresh()
    }
}

fun SendQueueManager.querySuccessList(): List<SendQueueBean> {
    return repository.querySuccessList()
}

fun SendQueueManager.querySendQueueList(): List<SendQueueBean> {
    return repository.querySendQueueList()
}

fun SendQueueManager.clearHistory(): List<String> {
    return repository.clearHistory()
}
