/*
 * Runs JavaScript-bridge work on the main thread, gated on the host activity still being
 * available. current returns the action's value, either directly on the main thread or by posting
 * it through Dispatcher.main and blocking the caller on a semaphore. thread hands work to
 * Dispatcher.thread.
 */
package com.ixrenix.apaas.servicese.webbrowser.jsbridge

import android.app.Activity

import com.ixrenix.apaas.utils.Dispatcher

import java.util.concurrent.Semaphore

abstract class JSBridge(val callback: Callback) {

    private object Scope {
        /**
         * Starts with zero permits, so acquire blocks until the posted block releases one.
         */
        val semaphore = Semaphore(0)

        // 在主线程执行action，非主线程调用时阻塞等待结果
        fun <T> current(action: () -> T): T? {
            var result: T? = null
            if (Dispatcher.isMainThread()) {
                try {
                    return action()
                } catch (error: Exception) {
                    error.printStackTrace()
                }
            } else {
                Dispatcher.main {
                    try {
                        result = action()
                    } catch (error: Exception) {
                        error.printStackTrace()
                    } finally {
                        // Released in finally so the waiting caller wakes even when the action
                        // throws; it then gets null.
                        semaphore.release()
                    }
                }
                semaphore.acquire()
            }
            return result
        }

        fun thread(action: () -> Unit) {
            Dispatcher.thread(action)
        }
    }

    fun <T> current(action: () -> T): T? {
        // Without an activity, the action is skipped and null is returned.
        callback.activity ?: return null

        return Scope.current(action)
    }

    fun thread(action: () -> Unit) {
        callback.activity ?: return

        Scope.thread(action)
    }

    interface Callback {
        val activity: Activity?
        fun evaluateJSCallback(js: String)
    }
}
