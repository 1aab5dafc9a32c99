/*
 * Runs offline download tasks on a two-thread pool and tracks each task's status in a shared list
 * guarded by the pool's own monitor. addIndexs wraps each index in a task and queues it. Each
 * worker calls Run.start and then marks the task as succeeded, failed or canceled. Progress,
 * errors and the final list of failed indexes are posted to the callback through Dispatcher.main.
 * cancel marks every listed task canceled, so workers that check afterwards stop.
 */
package com.ixrenix.apaas.engine.persistence.offlinetaskdownloader

import com.ixrenix.apaas.engine.persistence.offlinedata.OfflineObjectIndex
import com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.exception.OfflineTaskCancelException
import com.ixrenix.apaas.engine.persistence.offlinetaskdownloader.exception.OfflineTaskDownloadException
import com.ixrenix.apaas.servicese.exception.CancelException
import com.ixrenix.apaas.utils.Dispatcher
import java.util.concurrent.Executors

class OfflineTaskPool {
    /**
     * Backing field for callback; the setter routes its write through Dispatcher.mainIfNeed rather
     * than assigning directly.
     */
    private var currentCallback: OfflineTaskCallback? = null
    var callback: OfflineTaskCallback?
        get() = currentCallback
        set(value) = Dispatcher.mainIfNeed { currentCallback = value }

    /**
     * With two fixed threads, at most two tasks run start() at once; the rest wait in the executor
     * queue.
     */
    internal val threadPoolExecutor = Executors.newFixedThreadPool(2)
    internal val tasks = mutableListOf<OfflineTask>()
    /**
     * Locks on the pool instance; synchronized is reentrant, so nested lock calls on one thread do
     * not block.
     */
    internal fun lock(closure: () -> Unit) = synchronized(this, closure)

    /**
     * Workers still queued or running see CANCELED at their next locked check and throw
     * OfflineTaskCancelException.
     */
    fun cancel() = lock {
        tasks.forEach {
            it.status = OfflineTask.Status.CANCELED
        }
        tasks.clear()
    }

    fun addIndexs(indexs: List<OfflineObjectIndex>, startForEachTask: Run) = lock {
        val newTasks = indexs.map { OfflineTask(it) }
        // Failed tasks of an earlier run are dropped, so the finish reports only this run's failures.
        tasks.removeAll { it.isFail }
        tasks.addAll(newTasks)
        // These counters are shared by every worker of this call and read when reporting; with
        // three indexes where one fails, the final report is failCount 1, current 2, total 3.
        var failCount = 0
        var currentIndex = 0
        // Counts only the tasks added by this call, since only those are queued below.
        val totalCount = newTasks.size
        offlineTaskDownloadStart()
        newTasks.forEach { task ->
            task.status = OfflineTask.Status.WAITING
            threadPoolExecutor.execute {
                try {
                    offlineTaskDownloadStatus("", failCount, currentIndex, totalCount)
                    lock {
                        // The check and the switch to WORKING happen under one lock, so cancel
                        // cannot slip in between them.
                        if (task.isCanceled) {
                            throw OfflineTaskCancelException()
                        }
                        task.status = OfflineTask.Status.WORKING
                    }
                    // Runs outside the lock, so the other thread and cancel are not blocked while
                    // a task downloads.
                    startForEachTask.start(task)
                    lock {
                        if (task.isCanceled) {
                            throw OfflineTaskCancelException()
                        }
                        task.status = OfflineTask.Status.SUCCESS
                    }
                    currentIndex++
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A CancelException marks the task canceled without counting a failure or
                    // reporting an exception.
                    when (e) {
                        is CancelException -> {
                            lock {
                                task.status = OfflineTask.Status.CANCELED
                            }
                            Unit
                        }
                        else -> {
                            offlineTaskDownloadException(OfflineTaskDownloadException(e))
                            lock {
                                // A task canceled while start() ran stays canceled, whatever its
                                // aborted request threw.
                                if (!task.isCanceled) task.status = OfflineTask.Status.FAIL
                            }
                            failCount++
                        }
                    }
                } finally {
                    offlineTaskDownloadStatus("", failCount, currentIndex, totalCount)
                    // Drop finished tasks; once nothing is working or waiting, report the failed indexes.
                    lock {
                        // Only successful tasks leave the list; failed ones stay so the finish
                        // report can list their indexes.
                        if (task.isSuccess)
                            tasks.remove(task)
                        tasks.firstOrNull { it.isWorking or it.isWaiting }.let {
                            // Fires when no task is working or waiting; workers of canceled
                            // tasks do not report completion.
                            if (!task.isCanceled && (it == null || tasks.isEmpty())) {
                                offlineTaskAllFinish(tasks.filter { it.isFail }.map { it.index })
                                startForEachTask.completion()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * start does one task's work on a pool thread and signals failure by throwing; completion runs
     * on the worker thread right after the finish report is posted.
     */
    interface Run {
        @Throws(Exception::class)
        fun start(task: OfflineTask)
        fun completion()
    }

    /**
     * Each reporter reads callback on the main thread, so the event is dropped if no callback is
     * set by then.
     */
    internal fun offlineTaskDownloadStatus(taskName: String, failCount: Int, current: Int, total: Int) =
        Dispatcher.main { callback?.downloadStatus(taskName, failCount, current, total) }

    internal fun offlineTaskDownloadStart() =
        Dispatcher.main { callback?.downloadStart() }

    internal fun offlineTaskAllFinish(failIndexs: List<OfflineObjectIndex>) =
        Dispatcher.main { callback?.downloadFinish(failIndexs) }

    internal fun offlineTaskDownloadException(exception: OfflineTaskDownloadException) =
        Dispatcher.main { callback?.downloadException(exception) }

}
