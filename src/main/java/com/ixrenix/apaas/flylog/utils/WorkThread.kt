/*
 * Runs background tasks on a small bounded pool. When the pool is full, new work is dropped rather
 * than blocking the caller or throwing.
 */
package com.ixrenix.apaas.flylog.utils

import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.Executors
import java.util.concurrent.RejectedExecutionHandler
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

internal object WorkThread {

    /**
     * Two core threads take tasks while the 512-slot queue has room. Only when the queue is full
     * do up to two extra threads start, and each exits after 30 idle seconds. With 4 tasks running
     * and 512 queued, a 517th task is discarded.
     */
    private val workThreadPool = ThreadPoolExecutor(
            2, 4, 30L, TimeUnit.SECONDS,
            ArrayBlockingQueue<Runnable>(512), Executors.defaultThreadFactory(), DiscardPolicy()
    )

    fun execute(command: Runnable) {
        workThreadPool.execute(command)
    }

    private class DiscardPolicy : RejectedExecutionHandler {
        override fun rejectedExecution(r: Runnable, e: ThreadPoolExecutor) {
            // Rejected tasks are dropped silently
        }
    }

}
