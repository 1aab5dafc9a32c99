/*
 * Runs work on a Dispatcher thread while exposing a caller-given value through a shared
 * ThreadLocal, and forwards re-entry requests for a UIFlyCodeOperation to a Callback.
 */
package com.ixrenix.apaas.engine.uiflycode

import com.ixrenix.apaas.utils.Dispatcher

class EscapeThread(val op: UIFlyCodeOperation, val callback: EscapeThread.Callback) {
    companion object {
        internal val threadLocal = ThreadLocal<Any>()
        fun getLocalValue(): Any? {
            return threadLocal.get()
        }

        /**
         * The value is set before handler runs and removed after it, only when non-null;
         * exceptions from handler are printed, not rethrown.
         */
        fun run(localValue: Any?, handler: () -> Unit) {
            Dispatcher.thread {
                try {
                    if (localValue != null)
                        threadLocal.set(localValue)
                    handler()
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    if (localValue != null) {
                        threadLocal.remove()
                    }
                }
            }
        }
    }

    fun reenterUIFlyCodeThread(callback: UIFlyCodeThreadCallback) {
        this.callback.reenterUIFlyCodeThread(op, callback)
    }

    interface Callback {
        fun reenterUIFlyCodeThread(op: UIFlyCodeOperation, callback: UIFlyCodeThreadCallback)
    }
}
