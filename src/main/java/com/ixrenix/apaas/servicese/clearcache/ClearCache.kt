/*
 * Holds registered cleanup tasks and runs them in registration order inside Dispatcher.thread. A
 * task that throws is logged and skipped, and completion is posted through Dispatcher.main once
 * every task has been tried.
 */
package com.ixrenix.apaas.servicese.clearcache

import com.ixrenix.apaas.utils.Dispatcher

object ClearCache {

    private val task = mutableListOf<Clear>()

    internal fun register(clear: Clear) {
        task.add(clear)
    }

    fun flush(completion: () -> Unit) {
        Dispatcher.thread {
            for (clear in task) {
                try {
                    clear.run()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            Dispatcher.main {
                completion()
            }
        }
    }

}
