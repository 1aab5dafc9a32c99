package com.ixrenix.apaas.engine.core.imagermerchant

import com.ixrenix.apaas.servicese.storageservice.OSSStorageService
import java.util.concurrent.CountDownLatch

/**
 * Blocking downloads from the file storage, one at a time per local path: a second caller for a
 * path that is already downloading waits for that download instead of starting another.
 */
object UniqDownload {
    private class Task {
        val ids = mutableSetOf<String>()
        val done = CountDownLatch(1)
        var error: Exception? = null
    }

    private val tasks = HashMap<String, Task>()

    @JvmOverloads
    @Throws(Exception::class)
    fun downloadFile(id: String, storageType: String, dateTime: String, filePath: String, params: Map<String, Any>? = null) {
        var owner = false
        val task = synchronized(tasks) {
            tasks[filePath] ?: Task().also {
                tasks[filePath] = it
                owner = true
            }
        }
        synchronized(tasks) { task.ids.add(id) }
        if (owner) {
            try {
                OSSStorageService.downloadFile(storageType, dateTime, filePath, params)
            } catch (e: Exception) {
                task.error = e
            } finally {
                synchronized(tasks) { tasks.remove(filePath) }
                task.done.countDown()
            }
        } else {
            task.done.await()
        }
        synchronized(tasks) { task.ids.remove(id) }
        task.error?.let { throw it }
    }

    /** The caller [id] no longer waits for [filePath]; the download itself goes on for the others. */
    fun cancel(id: String, filePath: String) {
        synchronized(tasks) { tasks[filePath]?.ids?.remove(id) }
    }
}
