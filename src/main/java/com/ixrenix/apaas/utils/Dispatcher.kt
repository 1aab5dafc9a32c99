/*
 * Runs callbacks either on a background coroutine (GlobalScope with its default dispatcher) or on
 * the Android main thread. The IfNeed variants check the current thread first and switch only when
 * needed. mainDelay waits off the main thread and then posts the handler to it.
 */
package com.ixrenix.apaas.utils

import android.os.Looper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class Dispatcher {
    companion object {
        fun isMainThread(): Boolean {
            // A thread with no looper gets null from myLooper, so it counts as not main.
            return Looper.getMainLooper() == Looper.myLooper()
        }

        fun thread(handler: () -> Unit) {
            GlobalScope.launch {
                handler()
            }
        }

        fun threadIfNeed(handler: () -> Unit) {
            // The catch only sees exceptions thrown on the calling thread; a failure inside a
            // launched coroutine is not caught here.
            try {
                if (isMainThread()) {
                    thread(handler)
                } else {
                    handler()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun main(handler: () -> Unit) {
            GlobalScope.launch(context = Dispatchers.Main) {
                handler()
            }
        }

        fun mainIfNeed(handler: () -> Unit) {
            try {
                if (isMainThread()) {
                    handler()
                } else {
                    main(handler)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun mainDelay(timeMillis: Long, handler: () -> Unit) {
            delay(timeMillis) {
                main(handler)
            }
        }

        fun delay(timeMillis: Long, handler: () -> Unit) {
            GlobalScope.launch {
                kotlinx.coroutines.delay(timeMillis)
                handler()
            }
        }
    }
}
